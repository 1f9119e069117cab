/*
 * Holds a fixed number of values, each slot paired with a TypeTree for its declared type, in the
 * parallel arrays type and data. setItem checks each non-null value against its slot's type.
 * read() and write() handle the slots in index order, write() through IStream.writeType and read()
 * by each slot's TypeTree, so both sides must agree on slot count and order.
 */
package CTL.Types;

import CTL.Env;
import CTL.Logger;
import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;
import CTL.Streams.IStream;

import ObreLio.ClassInfo;
import ObreLio.TemplHack;
import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class Tupel<A, B> implements Writable, TemplHack {
    protected TypeTree[] type;
    protected Object[] data;

    /**
     * Sets one slot in place and returns the same array.
     */
    protected static Class[] insert(Class[] array, int idx, Class moo) {
        array[idx] = moo;
        return array;
    }

    public void setTypes(TypeTree[] types) {
        // Replacing the types also discards every stored value, with data sized to the new length.
        this.type = types;
        this.data = new Object[types.length];
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("Tupel (ID #" + hashCode() + "):\n");
        // Each slot gets its own tab-indented "type: value" line, with no newline after the last.
        for (int i = 0; i < this.type.length; i++) {
            buf.append("\t" + this.type[i] + ": " + this.data[i] + (i != this.type.length - 1 ? "\n" : ""));
        }

        return buf.toString();
    }

    /**
     * type and data stay null until setTypes() is called.
     */
    protected Tupel() {
    }

    public Tupel(Class[] type) throws CTLException, ClassNotFoundException {
        if (type == null) {
            throw new CTLException("Invalid Tupel.");
        }

        this.type = new TypeTree[type.length];
        this.data = new Object[type.length];

        for (int i = 0; i < type.length; i++) {
            this.type[i] = new TypeTree(type[i]);
        }
    }

    public Tupel(TypeTree[] tree) throws CTLException, ClassNotFoundException {
        if (tree == null) {
            throw new CTLException("Invalid Tupel.");
        }

        // clone() copies only the array; the TypeTree objects are shared with the caller.
        this.type = tree.clone();
        this.data = new Object[tree.length];
    }

    public int length() {
        return this.data.length;
    }

    public Class type(int i) throws CTLException {
        if (i >= 0 && i < this.type.length) {
            return this.type[i].getType();
        } else {
            throw new CTLException(i + " is out of bounds.");
        }
    }

    public Object item(int i) throws CTLException {
        if (i >= 0 && i < this.data.length) {
            return this.data[i];
        } else {
            throw new CTLException(i + "is out of bounds.");
        }
    }

    public void setItem(int i, Object data) throws CTLException {
        // Null is stored without bounds or type checks, so an out-of-range index fails on the
        // array store itself.
        if (data != null) {
            if (i < 0 || i >= this.type.length) {
                throw new CTLException(i + " is out of bounds.");
            }

            // Declared and runtime classes are compared as ClassInfo; a mismatch throws with both
            // names.
            ClassInfo c1 = new ClassInfo(this.type[i].getType());
            ClassInfo c2 = new ClassInfo(data.getClass());

            if (!c1.equals(c2)) {
                throw new CTLException("Type mismatch: " + c1.name() + " != " + c2.name());
            }
        }

        this.data[i] = data;
    }

    public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        for (int i = 0; i < this.type.length; i++) {
            this.data[i] = in.serialRead(this.type[i]);
        }
    }

    public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException {
        int i;
        for (i = 0; i < this.data.length; i++) {
            IStream.writeType(out, this.data[i]);
        }
    }

    public boolean equals(Object t) {
        // Only length and items are compared, a null slot matching only null; the declared types
        // are ignored.
        if (!(t instanceof Tupel) || t == null)
            return false;

        try {
            if (this.length() != ((Tupel) t).length())
                return false;

            for (int i = 0; i < this.length(); i++) {
                Object mine = this.item(i);
                Object theirs = ((Tupel) t).item(i);
                if (mine == null ? theirs != null : !mine.equals(theirs))
                    return false;
            }
        } catch (CTLException e) {
            Env.log.msg(Logger.ERR, "Tupel.equals(): " + e);
            return false;
        }

        return true;
    }
}
