package CTL.Streams;

/**
 * Byte reversal of floating point values on their raw bit patterns (self-inverse).
 */
public class LittleEndian {

    public static double doubleReverseBytes(double v) {
        return Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(v)));
    }

    public static float floatReverseBytes(float v) {
        return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(v)));
    }
}
