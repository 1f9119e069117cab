package CTL;

import CTL.Comm.TCPCommunicator;
import CTL.Types.PeerID;

import gnu.getopt.Getopt;

import java.net.ServerSocket;

/**
 * Receives remote calls.
 *   -d port       daemon: serves each client of a `host:port dmn` location, one after another or at once
 *   -c host:port  service: started over SSH for a `user@host:/path/cmd tcp` location, connects back to its client
 */
public class Service {

    public static void main(String[] args) throws Exception {
        Getopt g = new Getopt("Service", args, "d:c:");
        int port = -1;
        PeerID client = null;

        for (int c = g.getopt(); c != -1; c = g.getopt()) {
            if (c == 'd') port = RUtil.optInt(g);
            else if (c == 'c') client = RUtil.optPeerID(g);
        }

        // When both -c and -d are given, -c wins.
        if (client != null) {
            // The service is rank 1 of 2. It answers the handshake first, then serves calls.
            Group grp = new Group(new TCPCommunicator(client.host().toString(), client.port()), 1, 2, Env.newEnv());
            grp.HS_send();
            grp.run();
        } else if (port >= 0) {
            // The server socket is never closed. Each accepted client gets its own thread, Env and
            // Group as rank 0, so clients are served at once.
            ServerSocket server = new ServerSocket(port);
            // getLocalPort() reports the port actually bound, which matters when -d 0 asks for any
            // free port.
            Env.log.msg(Logger.DBG, "Daemon listening on port " + server.getLocalPort() + ".");
            while (true) new Thread(new Group(new TCPCommunicator(server.accept()), 0, 2, Env.newEnv())).start();
        } else {
            System.err.println("Usage: CTL.Service -d <port> | -c <host>:<port>");
            System.exit(1);
        }
    }
}
