/*
 * Written as the host's textual IP address and then the port as an int. read turns the text back
 * into an address with InetAddress.getByName.
 */
package CTL.Types;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** Host and port of a peer. */
public class PeerID implements Writable {
    private IPaddr host;
    private int port;

    public PeerID(IPaddr host, int port) {
        this.host = host;
        this.port = port;
    }

    public PeerID(String host, int port) throws UnknownHostException {
        // The host name is resolved here, so an unknown name throws UnknownHostException at
        // construction.
        this(new IPaddr(InetAddress.getByName(host)), port);
    }

    public IPaddr host() {
        return this.host;
    }

    public int port() {
        return this.port;
    }

    public String toString() {
        return this.host + ":" + this.port;
    }

    public void read(SerialIn in) throws IOException {
        // write sends a numeric address, so getByName parses it without a name lookup.
        this.host = new IPaddr(InetAddress.getByName(in.readString()));
        this.port = in.readInt();
    }

    public void write(SerialOut out) throws IOException {
        out.writeString(this.host.toString());
        out.writeInt(this.port);
    }
}
