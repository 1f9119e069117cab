/*
 * Reads CTL data by splitting the work. Primitive reads are handled by this SerialIn itself, while
 * every string, array, tupel and object read goes to an inner CTLIn built over this same stream.
 * The inner reader pulls its bytes through this object, so both advance the same underlying input.
 */
package CTL.Streams;

import CTL.Serialize.CTLIn;
import CTL.Serialize.SerialIn;
import CTL.Types.CTLException;
import CTL.Types.Tupel;

import ObreLio.TypeTree;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

/**
 * Input twin of OOStream. Primitives are read (and byte-swapped) here; strings, arrays,
 * tupels and objects go to an inner CTLIn reading through this stream, which never swaps.
 */
public class OIStream extends SerialIn {
    /**
     * Created in the constructor and never replaced.
     */
    private SerialIn stream;

    public OIStream(InputStream in) throws IOException, CTLException {
        super(in);
        // Passing this, not in, routes the inner reader's byte reads through this object.
        this.stream = new CTLIn(this);
    }

    public String readString() throws IOException {
        return this.stream.readString();
    }

    public String readWString() throws IOException {
        return this.stream.readWString();
    }

    public <T> T[] readArray(Class<T> type, LinkedList<TypeTree> param) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        return this.stream.readArray(type, param);
    }

    public <T> T[] __readArray(Class<T> type, LinkedList<TypeTree> param, int len) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        return this.stream.__readArray(type, param, len);
    }

    public Tupel readTupel(Class[] types) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, CTLException {
        return this.stream.readTupel(types);
    }

    public Object readObject() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        return this.stream.readObject();
    }
}
