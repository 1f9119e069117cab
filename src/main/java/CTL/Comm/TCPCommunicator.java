/*
 * A TCP link to one peer, made in one of two ways. The host/port and Socket constructors take an
 * open connection at once, while the listening constructor only opens a ServerSocket and needs
 * accept() before in() and write() work. open() sets up both directions, with Nagle disabled and
 * the OIStream reading through a buffer.
 */
package CTL.Comm;

import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.IPaddr;
import CTL.Types.PeerID;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A TCP link: connected to a peer, or listening for one. */
public class TCPCommunicator extends Communicator {

    private ServerSocket server = null;
    private Socket sock = null;
    private OutputStream out;
    private OIStream in;
    /**
     * In listening mode this is set before accept() from the interface that reaches the remote
     * host. Otherwise open() fills it from the socket's local end.
     */
    private PeerID pid;

    /** Connects to host:port. */
    public TCPCommunicator(String host, int port) throws IOException { this(new Socket(host, port)); }

    /** An accepted connection. */
    public TCPCommunicator(Socket sock) throws IOException { open(sock); }

    /** Listens on localPort for a peer on remoteHost, which reaches this host at pid(). */
    public TCPCommunicator(int localPort, String remoteHost, int remotePort) throws IOException {
        server = new ServerSocket(localPort);
        // getLocalPort gives the real port, which differs from localPort when 0 lets the system
        // choose.
        pid = new PeerID(determineIP(remoteHost, remotePort), server.getLocalPort());
    }

    private void open(Socket s) throws IOException {
        sock = s;
        sock.setTcpNoDelay(true);
        out = sock.getOutputStream();
        try { in = new OIStream(new BufferedInputStream(sock.getInputStream())); }
        catch (CTLException e) { throw new IOException(e.getMsg()); }
        if (pid == null) pid = new PeerID(new IPaddr(sock.getLocalAddress()), sock.getLocalPort());
    }

    public void accept() throws IOException {
        // Only one peer is accepted; the listening socket is closed right after.
        open(server.accept());
        server.close();
    }

    public synchronized void write(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    public void close() throws IOException {
        if (server != null) server.close();
        if (sock != null) sock.close();
    }

    public PeerID pid(){ return pid; }

    public OIStream in(){ return in; }

    /** The address of the local interface by which remoteHost is reached. */
    public static IPaddr determineIP(String remoteHost, int remotePort){
        // Connecting a UDP socket sends no packet. It only makes the system choose the route
        // toward remoteHost, and with it the local address.
        try (DatagramSocket s = new DatagramSocket()) {
            s.connect(InetAddress.getByName(remoteHost), remotePort);
            return new IPaddr(s.getLocalAddress());
        } catch (IOException e) {
            // Falls back to loopback if the name cannot be resolved or no route exists.
            return new IPaddr(InetAddress.getLoopbackAddress());
        }
    }
}
