package CTL.Streams;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Pipe with a large buffer: IStream writes all values and drains them later on the same thread,
 * so the writer must never have to wait for the reader.
 */
public class PipedInputDream extends PipedInputStream {
    private static final int SIZE = 1 << 20;

    public PipedInputDream(PipedOutputStream src) throws IOException {
        super(src, SIZE);
    }
}
