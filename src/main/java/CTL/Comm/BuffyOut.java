/*
 * Collects everything written through the public OOStream o in a byte buffer. Remote flushes o
 * before calling getBytes, which copies what the buffer holds.
 */
package CTL.Comm;

import CTL.Streams.OOStream;
import CTL.Types.CTLException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** An OOStream into memory. */
public class BuffyOut {

    private ByteArrayOutputStream buf = new ByteArrayOutputStream();

    public OOStream o;

    public BuffyOut() throws IOException, CTLException { o = new OOStream(buf); }

    public byte[] getBytes(){ return buf.toByteArray(); }
}
