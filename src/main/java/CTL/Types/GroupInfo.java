/*
 * Identifies a group by the peer that hosts it plus a numeric object id. Both are serialized peer
 * first, so read() must take them in the order write() produced them. host() and port() come from
 * the peer id, and toString shows only the peer.
 */
package CTL.Types;

import CTL.Env;
import CTL.Logger;
import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class GroupInfo implements Writable {
    private PeerID pid;
    private long objID;

    public GroupInfo(PeerID pid, long objID) {
        this.pid = pid;
        this.objID = objID;

        // The debug message needs pid.port(), so it is skipped when pid is null.
        if (pid != null) {
            Env.log.msg(Logger.DBG2, "GroupInfo port set to " + pid.port() + ".");
        }
    }

    public String toString() {
        return pid.toString();
    }

    public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        this.pid = in.serialRead(PeerID.class);
        this.objID = in.serialRead(Long.class);
    }

    public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        out.serialWrite(this.pid);
        out.serialWrite(this.objID);
    }

    public IPaddr host() {
        return pid.host();
    }

    public int port() {
        return pid.port();
    }

    public PeerID pid() {
        return this.pid;
    }

    public long id() {
        return this.objID;
    }
}
