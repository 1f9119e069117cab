package CTL.Serialize;

import CTL.Env;
import CTL.Logger;
import CTL.RUtil;
import CTL.Types.CTLException;

import ObreLio.Refl;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Writes data in the CTL serialization format to a stream.
 *
 */
public class CTLOut extends SerialOut {
	
	public CTLOut (OutputStream out) throws IOException {
		super(out);
	}
	
	/**
	 * Writes a single byte-string to stream. 
	 * Adds 0-byte at end (string termination).
	 */
	public void writeString (String data)throws IOException  {
		// For null only the terminator is written, so the value reads back as "". A 0 char inside
		// data would end the string early when it is read.
		if (data != null)
			writeBytes(data);
		writeByte(0);
	}
	
	/**
	 * Writes a single wide-string to stream.
	 * Adds a 0-short at end (string termination).
	 */
	public void writeWString (String data) throws IOException {
		// For null only the 0 char is written, so the value reads back as "". An embedded 0 char
		// would cut the string short when it is read.
		if (data != null)
			writeChars(data);
		writeChar(0);
	}
	
	/**
	 * Writes an array with unknown size (adds length-field).
	 */
	public <T> void writeArray (T data) throws IOException, IllegalAccessException, InvocationTargetException {
		// Null is written as length 0 and reads back as an empty array, not null.
		if (data == null) {
			writeLong(0);
			return;
		}
		writeLong(java.lang.reflect.Array.getLength(data));
		__writeArray(data);
	}
	
	/**
	 * Writes an array with known size (without length-field).
	 */
	public <T> void __writeArray (T data) throws IOException, IllegalAccessException, InvocationTargetException {
		// No element bytes are written for an empty array. The writer is chosen once, from the
		// first element's runtime class, and is used for every element. If the first element is
		// null, the array's declared element type is used instead.
		if (data == null || Array.getLength(data) == 0) 
			return;
		String type = null;
		try { type = Array.get(data, 0).getClass().getName(); }
		catch (NullPointerException npe) {
			type = Refl.arrayType(data.getClass().getName());
		}
		Method m = RUtil.getWriter(type);
		if (m.getName().equals("writeObject"))
				m = RUtil.serialwr;
		Object[] args = new Object[1];
		for (int i = 0; i < java.lang.reflect.Array.getLength(data); ++i) {
			args[0] = Array.get(data, i);
			m.invoke(this, args);
		}
	}
	
	/**
	 * Writes an object (unknown type or subtype of the data).
	 */
	public void writeObject (Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		Env.log.msg(Logger.DBG, "writeObject() called.");
		// Null is written as an empty identifier with no size or payload; CTLIn.readObject maps ""
		// back to null.
		if (data == null) {
			writeString("");
			return;
		}
		writeString(Env.AnyObjIdent.get(data.getClass()));
		writeInt(RUtil.objSize(data));
		serialWrite(data);
	}
	
	/**
	 * Overrides SerialOut.writeData() to adapt it to the CTL.
	 */
	protected void writeData (Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		((Writable)data).write(this);
	}
}
