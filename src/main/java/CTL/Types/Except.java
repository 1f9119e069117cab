package CTL.Types;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;

/** The exception slot of an answer; this default instance means "no exception" and carries no data. */
public class Except implements Writable {

    public Except() {
    }

    public void read(SerialIn in) {
    }

    public void write(SerialOut out) {
    }
}
