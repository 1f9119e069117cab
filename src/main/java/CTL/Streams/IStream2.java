/*
 * Adds nothing to IStream; it only exposes IStream's no-argument constructor under this name.
 */
package CTL.Streams;

import CTL.Types.CTLException;

import java.io.IOException;

public class IStream2 extends IStream {
    public IStream2() throws IOException, CTLException {
        super();
    }
}
