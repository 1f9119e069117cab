package ObreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** What ClassInfo tells of a class. */
public class ClassInfoTest {

    @Test
    public void packageOfThreeParts() {
        // A package of several dotted parts is kept whole.
        assertEquals("java.util.concurrent", new ClassInfo(java.util.concurrent.TimeUnit.class)._package());
    }

    // Whichever order getMethods gives, in one of the two the method with the fixed ID comes first
    public interface FirstFixed { @sFID(2) void a(); void b(); }
    public interface SecondFixed { void a(); @sFID(2) void b(); }

    @Test
    public void fixedIdLosesNoMethod() {
        // Neither order may leave a null slot in methods().
        assertFalse(Arrays.asList(new ClassInfo(FirstFixed.class).methods()).contains(null));
        assertFalse(Arrays.asList(new ClassInfo(SecondFixed.class).methods()).contains(null));
    }
}
