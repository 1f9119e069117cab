package CTL.Streams;

/**
 * Marker interface of the output streams (OOStream).
 */
public interface OutStream {
}
