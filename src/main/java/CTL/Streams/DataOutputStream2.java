/*
 * Writes primitives straight to the wrapped stream, big-endian. put() lays out the low n bytes of
 * a value, most significant first, and sends them in one write. Nothing is buffered here; flushing
 * is left to the underlying stream.
 */
package CTL.Streams;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unbuffered big-endian writer for primitive values, like java.io.DataOutputStream,
 * but with overridable writers (declared here, as RUtil.getWriter looks them up).
 */
public class DataOutputStream2 extends FilterOutputStream implements DataOutput {

    public DataOutputStream2(OutputStream out) {
        super(out);
    }

    private void put(long v, int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Example: for writeShort(0x1234), i=0 shifts by 8 and gives 0x12, and i=1 shifts by 0
            // and gives 0x34. Bits above the low n bytes are dropped.
            b[i] = (byte) (v >>> (8 * (n - 1 - i)));
        }
        out.write(b, 0, n);
    }

    /**
     * Passes the whole range to the wrapped stream in one call, instead of FilterOutputStream's
     * byte-by-byte loop.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void writeBoolean(boolean v) throws IOException {
        out.write(v ? 1 : 0);
    }

    public void writeByte(int v) throws IOException {
        out.write(v);
    }

    public void writeShort(int v) throws IOException {
        put(v, 2);
    }

    public void writeChar(int v) throws IOException {
        put(v, 2);
    }

    public void writeInt(int v) throws IOException {
        put(v, 4);
    }

    public void writeLong(long v) throws IOException {
        put(v, 8);
    }

    public void writeFloat(float v) throws IOException {
        // Raw bits keep NaN bit patterns as they are, unlike floatToIntBits.
        put(Float.floatToRawIntBits(v), 4);
    }

    public void writeDouble(double v) throws IOException {
        put(Double.doubleToRawLongBits(v), 8);
    }

    public void writeBytes(String s) throws IOException {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            // Only the low byte of each char is kept, as with DataOutput.writeBytes, so characters
            // above 0xFF lose their high byte.
            b[i] = (byte) s.charAt(i);
        }
        out.write(b);
    }

    public void writeChars(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            put(s.charAt(i), 2);
        }
    }

    public void writeUTF(String s) throws IOException {
        // Uses a temporary DataOutputStream for the modified UTF-8 format, with its two-byte
        // length prefix.
        new DataOutputStream(out).writeUTF(s);
    }
}
