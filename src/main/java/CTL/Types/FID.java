/*
 * Identifies a called function by a short number and a name, serialized in that order.
 */
package CTL.Types;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;

import java.io.IOException;

/** Function ID: number and name of the called constructor or method. */
public class FID implements Writable {
    private short id;
    private String name;

    public FID(short id, String name) {
        this.id = id;
        this.name = name;
    }

    public short ID() {
        return this.id;
    }

    public String name() {
        return this.name;
    }

    public String toString() {
        return "FID " + this.id + " " + this.name;
    }

    public void read(SerialIn in) throws IOException {
        // Must match write: the short first, then the string.
        this.id = in.readShort();
        this.name = in.readString();
    }

    public void write(SerialOut out) throws IOException {
        out.writeShort(this.id);
        out.writeString(this.name);
    }
}
