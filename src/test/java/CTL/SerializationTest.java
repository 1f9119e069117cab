/*
 * Writes values into an in-memory buffer with OOStream and reads them back with OIStream. The
 * tests cover primitives, strings, arrays, Writable types, the IStream2 argument container and
 * little-endian byte order. JUnit builds a fresh instance for every test, so each test starts with
 * an empty buffer.
 */
package CTL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Streams.OOStream;
import CTL.Types.GroupInfo;
import CTL.Types.Header;
import CTL.Types.PeerID;
import CTL.Types.rPointer;

import ObreLio.Refl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.Test;

/** What OOStream writes, OIStream reads back. */
public class SerializationTest {

    private ByteArrayOutputStream buf = new ByteArrayOutputStream();

    /**
     * Each call starts a new reader at the first byte of what has been written so far.
     */
    private OIStream in() throws Exception { return new OIStream(new ByteArrayInputStream(buf.toByteArray())); }

    @Test
    public void primitivesStringsAndArrays() throws Exception {
        OOStream out = new OOStream(buf);
        Object[] values = { true, (byte) -5, 'x', (short) -300, 123456789, -9876543210L, 1.5f, Math.PI, "leetness" };
        for (Object v : values) out.serialWrite(v);
        out.serialWrite(new int[] { 3, -1, 4 });
        out.serialWrite(new String[] { "foo", "bar" });
        out.serialWrite(new int[0]);
        out.flush();

        OIStream in = in();
        // Each value is read back by its boxed class, for example Integer for 123456789.
        for (Object v : values) assertEquals(v, in.serialRead(v.getClass()));
        // Arrays come back as Object, and Refl turns them into typed arrays before they are
        // compared.
        assertArrayEquals(new int[] { 3, -1, 4 }, Refl.intArray(in.serialRead(int[].class)));
        assertArrayEquals(new String[] { "foo", "bar" }, Refl.StringArray(in.serialRead(String[].class)));
        // An empty array survives the round trip with length 0.
        assertEquals(0, Refl.intArray(in.serialRead(int[].class)).length);
    }

    @Test
    public void writablesHeaderAndRPointer() throws Exception {
        OOStream out = new OOStream(buf);
        PeerID pid = new PeerID("localhost", 4711);
        out.serialWrite(new Header(42, 3, new GroupInfo(pid, 7)));
        out.serialWrite(new rPointer(99, new GroupInfo(pid, 7)));
        out.serialWrite(new GroupInfo(pid, 8));
        out.flush();

        OIStream in = in();
        Header head = in.serialRead(Header.class);
        assertEquals(42, head.getSize());
        assertEquals(3, head.tag());
        // The peer named localhost reads back as 127.0.0.1.
        assertEquals("127.0.0.1:4711", head.pid().toString());
        assertEquals(new rPointer(99, new GroupInfo(pid, 7)), in.serialRead(rPointer.class));
        GroupInfo info = in.serialRead(GroupInfo.class);
        assertEquals(8, info.id());
        assertEquals(4711, info.port());

        // A class that is not Writable is not read as null
        assertThrows(RuntimeException.class, () -> in().serialRead(java.util.Date.class));
    }

    @Test
    public void iStreamDrainsItsValuesInOrder() throws Exception {
        IStream2 args = new IStream2();
        args.write(5);
        args.write(2.5);
        args.write("moo");
        args.write(new double[] { 1, 2 });
        // The size is 4 for the int, 8 for the double, 4 for the string and 2 × 8 for the double
        // array, 32 in all.
        assertEquals(4 + 8 + 4 + 16, args.streamSize());
        OOStream out = new OOStream(buf);
        args.writeToStream(out);
        // writeToStream has already drained the values, so this adds only an empty type list,
        // which is read back below as an empty string.
        args.writeToIStream(out);
        out.flush();

        OIStream in = in();
        assertEquals(5, in.readInt());
        assertEquals(2.5, in.readDouble(), 0);
        assertEquals("moo", in.readString());
        assertArrayEquals(new double[] { 1, 2 }, Refl.doubleArray(in.serialRead(double[].class)), 0);
        assertEquals("", in.readString());   // drained: no types left
    }

    /** A nested class: its name holds a '$'. */
    public static class Nested implements Writable {
        int v;
        public Nested(int v) { this.v = v; }
        public void read(SerialIn in) throws IOException { v = in.readInt(); }
        public void write(SerialOut out) throws IOException { out.writeInt(v); }
        public String toString() { return "Nested " + v; }
    }

    @Test
    public void iStreamSendsItsTypesAlong() throws Exception {
        IStream2 args = new IStream2();
        args.write(new Nested(7));
        args.write(5);
        OOStream out = new OOStream(buf);
        args.writeToIStream(out);
        out.flush();

        IStream2 back = new IStream2();
        back.readFromStream(in());
        // The rebuilt container prints each value on its own line, which shows that both the
        // Writable and the int came back.
        assertEquals("Nested 7\n5", back.toString());
    }

    @Test
    public void littleEndianSwapsEachWidth() throws Exception {
        OOStream out = new OOStream(buf);
        out.changeEndianess(ByteOrder.LITTLE_ENDIAN);
        out.writeByte(0x12);
        out.writeShort(0x1234);
        out.writeChar('A');
        out.writeInt(0x12345678);
        out.writeLong(0x1122334455667788L);
        out.writeFloat(1.25f);
        out.writeDouble(1337.1337);
        out.serialWrite(1337);
        out.flush();

        // Little-endian order reverses the bytes of each width: 0x1234 becomes 0x34, 0x12; 'A'
        // becomes 0x41, 0; and 0x12345678 becomes 0x78, 0x56, 0x34, 0x12.
        assertArrayEquals(new byte[] { 0x12, 0x34, 0x12, 0x41, 0, 0x78, 0x56, 0x34, 0x12 },
                          java.util.Arrays.copyOf(buf.toByteArray(), 9));

        OIStream in = in();
        // The reader must be switched to the same byte order before it reads.
        in.changeEndianess(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x12, in.readByte());
        assertEquals(0x1234, in.readShort());
        assertEquals('A', in.readChar());
        assertEquals(0x12345678, in.readInt());
        assertEquals(0x1122334455667788L, in.readLong());
        assertEquals(1.25f, in.readFloat(), 0);
        assertEquals(1337.1337, in.readDouble(), 0);
        assertEquals(1337, (int) in.serialRead(int.class));
    }
}
