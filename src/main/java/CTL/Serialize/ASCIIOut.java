/*
 * A SerialOut that writes text instead of binary. Each string, array element or object becomes one
 * line holding its toString form, and every line is also printed to the log stream. Writable data
 * still goes through the object's own write, which calls back into these text methods.
 */
package CTL.Serialize;

import CTL.Types.CTLException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

/**
 * Writes strings, arrays and objects as text lines (copied to the log stream).
 */
public class ASCIIOut extends SerialOut {
	private PrintStream log;
	
	public ASCIIOut (OutputStream out, OutputStream log) throws IOException {
		super(out);
		// Autoflush is on, so each println reaches the log at once.
		this.log = new PrintStream(log, true);
	}
	
	private void line (Object data) throws IOException {
		writeBytes(data + "\n");
		log.println(data);
	}
	
	public void writeString (String data) throws IOException {
		line(data);
	}
	
	public void writeWString (String data) throws IOException {
		line(data);
	}
	
	public <T> void writeArray (T data) throws IOException, IllegalAccessException, InvocationTargetException {
		// A null array is written as length 0 with no element lines.
		line(data == null ? 0 : Array.getLength(data));
		__writeArray(data);
	}
	
	public <T> void __writeArray (T data) throws IOException, IllegalAccessException, InvocationTargetException {
		// Elements are reached by reflection, so primitive arrays work too; each boxed element
		// prints with its toString.
		for (int i = 0; data != null && i < Array.getLength(data); ++i)
			line(Array.get(data, i));
	}
	
	public void writeObject (Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		line(data);
	}
	
	protected void writeData (Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		((Writable)data).write(this);
	}
}
