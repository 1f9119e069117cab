/*
 * Holds a reference to an object on a peer, made of a peer ID, an object number and a count. Two
 * of these compare equal by their text form, and they move through a serial stream with their
 * fields in a fixed order.
 */
package CTL.Types;

import CTL.Measure;
import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class rPointer extends Measure implements Writable {
    private PeerID pid;
    private long objID;
    private int refC;

    /**
     * Equality compares the toString output, so two pointers match only when object number, host,
     * port and count are all the same.
     */
    public boolean equals(Object foo) {
        if (!(foo instanceof rPointer)) { return false; }
        if (this.toString().equals(foo.toString())) {
            return true;
        } else {
            return false;
        }
    }

    public rPointer(PeerID pid, long objID) {
        this.pid = pid;
        this.objID = objID;
        // The count starts at zero, and only read changes it afterwards.
        this.refC = 0;
    }

    public rPointer(long objID, GroupInfo info) {

        // When info is null, the pointer gets a null peer ID.
        this(info == null ? null : info.pid(), objID);
    }

    public String toString() {
        return objID + "@" + pid.host() + ":" + pid.port() + ", refCount: " + refC;
    }

    public long objID() {
        return this.objID;
    }

    public void setObjID(long objID) {
        this.objID = objID;
    }

    public PeerID peerID() {
        return this.pid;
    }

    /**
     * Fields must be read in the same order write emits them: peer ID, then object number, then
     * count.
     */
    public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        this.pid = in.serialRead(PeerID.class);
        this.objID = in.readLong();
        this.refC = in.readInt();
    }

    public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        out.serialWrite(this.pid);
        out.writeLong(this.objID);
        out.writeInt(this.refC);
    }
}
