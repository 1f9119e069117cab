package CTL.Types;

import java.net.InetAddress;

/** An IP address; toString() gives its text form. */
public class IPaddr {
    private InetAddress addr;

    public IPaddr(InetAddress addr) {
        this.addr = addr;
    }

    public String toString() {
        return this.addr.getHostAddress();
    }
}
