package CTL.Streams;

import CTL.Serialize.SerialIn;

import ObreLio.TypeTree;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.LinkedList;

/**
 * Unbuffered big-endian reader for primitive values; after changeEndianess(LITTLE_ENDIAN)
 * every multi-byte read is byte-swapped. The readers are declared here, as RUtil.getReader looks them up.
 */
public class DataInputStream2 extends FilterInputStream {
    private boolean swapBytes = false;

    public DataInputStream2(InputStream in) {
        super(in);
    }

    public void changeEndianess(ByteOrder order) {
        swapBytes = (order == ByteOrder.LITTLE_ENDIAN);
    }

    private long get(int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new EOFException();
        }
        long v = 0;
        for (int i = 0; i < n; i++) {
            v |= (b[i] & 0xFFL) << (8 * (swapBytes ? i : n - 1 - i));
        }
        return v;
    }

    /** Fills the whole buffer unless the stream ends. */
    public int read(byte[] b) throws IOException {
        int n = in.readNBytes(b, 0, b.length);
        return (n == 0 && b.length > 0) ? -1 : n;
    }

    public boolean readBoolean() throws IOException {
        return get(1) != 0;
    }

    public byte readByte() throws IOException {
        return (byte) get(1);
    }

    public char readChar() throws IOException {
        return (char) get(2);
    }

    public short readShort() throws IOException {
        return (short) get(2);
    }

    public int readInt() throws IOException {
        return (int) get(4);
    }

    public long readLong() throws IOException {
        return get(8);
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat((int) get(4));
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(get(8));
    }

    /** Reads a CTL array of the given element type (looked up by RUtil.getReader for IStream). */
    public Object readArray(Class type) throws Exception {
        return ((SerialIn) this).readArray(type, new LinkedList<TypeTree>());
    }
}
