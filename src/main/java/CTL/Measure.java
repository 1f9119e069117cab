package CTL;

import CTL.Types.CTLException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/** Something whose serialized size can be measured. */
public abstract class Measure {

    public int size() throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
        return RUtil.objSize(this);
    }
}
