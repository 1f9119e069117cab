/*
 * A fixed-size array of Objects sent as a long count followed by each element. Writing needs
 * nothing else, but reading decodes every element with the first TypeTree given to setTypes, so
 * setTypes must come before read.
 */
package CTL.CCompat;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;
import CTL.Types.CTLException;

import ObreLio.TemplHack;
import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/** A typed array (C compatible): the count, then the elements. */
public class CArray<T> implements Writable, TemplHack {
    /**
     * Only types[0] is used. With a nonzero count, read dereferences it and throws
     * NullPointerException if setTypes was never called.
     */
    private TypeTree[] types;
    private Object[] data;

    public CArray(int n) {
        this.data = new Object[n];
    }

    public void setTypes(TypeTree[] types) {
        this.types = types;
    }

    public int length() {
        return this.data.length;
    }

    public T get(int i) {
        return (T) this.data[i];
    }

    public void set(int i, T v) {
        this.data[i] = v;
    }

    public String toString() {
        return Arrays.toString(this.data);
    }

    public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // The count arrives as a long and is narrowed to int. The old array is discarded, so
        // length() afterwards reports the received count.
        this.data = new Object[(int) in.readLong()];
        for (int i = 0; i < this.data.length; i++) {
            this.data[i] = in.serialRead(this.types[0]);
        }
    }

    public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        // Elements go out with serialWrite on their runtime values; no element types are written.
        out.writeLong(this.data.length);
        for (Object o : this.data) {
            out.serialWrite(o);
        }
    }
}
