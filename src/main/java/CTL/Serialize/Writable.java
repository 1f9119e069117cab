package CTL.Serialize;

import CTL.Types.CTLException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Objects that read and write their own fields, in a fixed order, without tag or length.
 * SerialIn creates them with their first public constructor before calling read().
 */
public interface Writable {
	
	public void read (SerialIn in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException;
	
	public void write (SerialOut out) throws IOException, IllegalAccessException, InvocationTargetException, CTLException;
}
