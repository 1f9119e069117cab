package CTL.Comm;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.Header;
import CTL.Types.PeerID;

import java.io.IOException;
import java.net.Socket;

/** One link to a peer. */
public abstract class Communicator {

    /** Connection to the debugger named by CTL_DEBUGGER. */
    private static Socket debugger = null;

    /** Waits for the peer to connect. */
    public abstract void accept() throws IOException;

    /** Writes bytes to the link. */
    public abstract void write(byte[] bytes) throws IOException;

    public abstract void close() throws IOException;

    /** Own host and port. */
    public abstract PeerID pid();

    /** What the peer sends. */
    public abstract OIStream in();

    /** Sends a message; with a debugger, sends it a copy and waits for its go-on header. */
    public void send(byte[] bytes) throws IOException {
        write(bytes);
        synchronized (Communicator.class) {
            if (Env.debugger == null) return;
            if (debugger == null) debugger = new Socket(Env.debugger.host().toString(), Env.debugger.port());

            debugger.getOutputStream().write(bytes);
            try { new OIStream(debugger.getInputStream()).serialRead(Header.class); }
            catch (Exception e) { throw new IOException(e.toString()); }
        }
    }
}
