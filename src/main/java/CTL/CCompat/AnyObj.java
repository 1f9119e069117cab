/*
 * Wraps a single value so it can travel as a Writable. write hands the value to
 * SerialOut.writeObject and read takes whatever SerialIn.readObject returns, so both sides rely on
 * the stream's object encoding to carry the class.
 */
package CTL.CCompat;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Serialize.Writable;
import CTL.Types.CTLException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/** Any object, sent with its class. */
public class AnyObj implements Writable {
    private Object value;

    public AnyObj(Object value) {
        this.value = value;
    }

    public Object value() {
        return this.value;
    }

    public String toString() {
        return "AnyObj(" + this.value + ")";
    }

    public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // Replaces the constructor's value; an instance built before read() only serves as a
        // holder.
        this.value = in.readObject();
    }

    public void write(SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        out.writeObject(this.value);
    }
}
