package CTL.Types;

/** Remote references held by streams; nothing is held, so there is nothing to clean up. */
public class Reference {

    public static void cleanup() {
    }
}
