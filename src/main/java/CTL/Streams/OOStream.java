/*
 * Serializes values through a wrapped SerialOut chosen by the Serial value: the CTL serializer, or
 * the ASCII one, which is also given a log file at a fixed /tmp path. Each write method forwards
 * to that wrapped stream, and multi-byte numbers are byte-reversed first while little-endian mode,
 * set by changeEndianess, is on. serialWrite lets Writable objects encode themselves through this
 * wrapper, so their fields go through the same swapping.
 */
package CTL.Streams;

import CTL.Env;
import CTL.Logger;
import CTL.Serialize.ASCIIOut;
import CTL.Serialize.CTLOut;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;
import CTL.Types.CTLException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteOrder;

public class OOStream extends SerialOut implements OutStream {
    public enum Serial {
        CTL, ASCII
    }

    private boolean swapBytes = false;
    /**
     * The wrapped serializer; the overridden write methods forward to it rather than to the
     * superclass.
     */
    private SerialOut stream;

    public OOStream(OutputStream out) throws IOException, CTLException {
        // The one-argument form uses the CTL serializer.
        this(out, Serial.CTL);
    }

    public OOStream(OutputStream out, Serial type) throws CTLException, IOException {
        super(out);

        switch (type) {
            case CTL:
                this.stream = new CTLOut(out);
                break;
            case ASCII:
                this.stream = new ASCIIOut(out, new FileOutputStream(new File("/tmp/ctl_out.log")));
                break;
            // Both Serial constants have cases; only an unmatched value reaches this throw.
            default:
                throw new CTLException("Serializer does not exist.");
        }
    }

    public void changeEndianess(ByteOrder order) {
        // Only LITTLE_ENDIAN turns swapping on; BIG_ENDIAN or any other value turns it off.
        if (order == ByteOrder.LITTLE_ENDIAN) {
            swapBytes = true;
        } else {
            swapBytes = false;
        }
    }

    public void serialWrite(Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        // Writable values write their own fields through this object, so swapping applies to them
        // too; anything else takes SerialOut's generic path.
        if (data instanceof Writable) ((Writable) data).write(this); else super.serialWrite(data);
    }

    public void flush() throws IOException {
        this.stream.flush();
    }

    public void close() throws IOException {
        this.stream.close();
    }

    public void writeString(String s) throws IOException {
        this.stream.writeString(s);
    }

    public <T> void writeArray(T data) throws IOException, IllegalAccessException, InvocationTargetException {
        this.stream.writeArray(data);
    }

    public void writeBytes(String s) throws IOException {
        this.stream.writeBytes(s);
    }

    public void writeLong(long v) throws IOException {
        // The value is reversed before forwarding, so the wrapped serializer's own byte order
        // comes out inverted; int, short, char, float and double do the same below.
        if (this.swapBytes) {
            v = Long.reverseBytes(v);
        }
        this.stream.writeLong(v);
    }

    public void writeInt(int v) throws IOException {
        // With swapping on, writeInt(1) forwards 16777216 (0x01000000).
        if (this.swapBytes) {
            v = Integer.reverseBytes(v);
        }
        this.stream.writeInt(v);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        this.stream.write(b, off, len);
    }

    public void writeObject(Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        this.stream.writeObject(data);
    }

    public <T> void __writeArray(T data) throws IOException, IllegalAccessException, InvocationTargetException {
        this.stream.__writeArray(data);
    }

    public void writeWString(String s) throws IOException {
        this.stream.writeWString(s);
    }

    public void writeUTF(String s) throws IOException {
        this.stream.writeUTF(s);
    }

    public void writeChars(String s) throws IOException {
        this.stream.writeChars(s);
    }

    public void writeDouble(double v) throws IOException {
        if (this.swapBytes) {
            v = LittleEndian.doubleReverseBytes(v);
        }
        this.stream.writeDouble(v);
    }

    public void writeFloat(float v) throws IOException {
        if (this.swapBytes) {
            v = LittleEndian.floatReverseBytes(v);
        }
        this.stream.writeFloat(v);
    }

    public void writeChar(int v) throws IOException {
        if (this.swapBytes) {
            // Character.reverseBytes returns a char, widened back to a non-negative int: 'A'
            // (0x0041) becomes 0x4100.
            v = Character.reverseBytes((char) v);
        }
        this.stream.writeChar(v);
    }

    public void writeShort(int v) throws IOException {
        if (this.swapBytes) {
            // The reversed short is sign-extended into the int: 1 becomes 256, but 255 (0x00FF)
            // becomes 0xFF00, that is -256.
            v = Short.reverseBytes((short) v);
        }
        this.stream.writeShort(v);
    }

    public void writeByte(int v) throws IOException {
        // Single bytes, booleans, byte arrays and strings have no byte order and are never
        // swapped.
        this.stream.writeByte(v);
    }

    public void writeBoolean(boolean v) throws IOException {
        this.stream.writeBoolean(v);
    }

    public void write(byte[] b) throws IOException {
        this.stream.write(b);
    }

    public void write(int i) throws IOException {
        this.stream.write(i);
    }

    protected void writeData(Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        // writeData has no implementation here: it logs an error and throws CTLException.
        Env.log.msg(Logger.ERR, "Dummy method called.");
        throw new CTLException("Dummy method.");
    }
}
