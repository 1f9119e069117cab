/*
 * Reads the CTL wire format: strings end in a zero byte or a zero char, arrays start with an
 * 8-byte length, and tagged objects are a class identifier string, an int size and the object's
 * body. Element and object bodies go back through SerialIn.serialRead, either directly or through
 * the reflective method RUtil.serialrd2, so nested arrays, collections and Writable types recurse
 * through the same dispatcher. The layout is the one CTLOut writes.
 */
package CTL.Serialize;

import CTL.Env;
import CTL.Logger;
import CTL.RUtil;
import CTL.Types.CTLException;
import CTL.Types.Tupel;

import ObreLio.TypeTree;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Reads data in the CTL serialization format from a stream.
 *
 */
public class CTLIn extends SerialIn {

	public CTLIn (InputStream in) throws IOException {
		super(in);
	}
	
	public String toString () {
		String ret = "";
		try { ret = this.hashCode() + " -- " + this.available(); }
		catch (IOException ioe) { }
		return ret;
	}
	
	/**
	 * Reads a single byte-string from stream.
	 */
	public String readString () throws IOException {
		CharArrayWriter ch = new CharArrayWriter();
		// Each byte is masked to 0..255 before widening, so byte 0xE9 becomes char 0x00E9 instead
		// of a sign-extended 0xFFE9. The terminating zero is consumed but not kept.
		char c = (char)(readByte() & 0xFF);
		while (c != 0) {
			ch.write(c);
			c = (char)(readByte() & 0xFF);
		}
		return ch.toString();
	}
	
	/**
	 * Reads a single wide-string from stream.
	 */
	public String readWString () throws IOException {
		CharArrayWriter ch = new CharArrayWriter();
		// readChar takes two bytes per char, matching the zero char that writeWString appends.
		char c = readChar();
		while (c != 0) {
			ch.write(c);
			c = readChar();
		}
		return ch.toString();
	}
	
	/**
	 * Reads an array with unknown size.
	 */
	public <T> T[] readArray (Class<T> type, LinkedList<TypeTree> param) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
		// The length is read as a long, to match writeLong in CTLOut.writeArray, and is then
		// narrowed to int.
		int len = (int)readLong();
		Env.log.msg(Logger.DBG, "Reading array with " + len + " elements.");
		return __readArray(type, param, len);
	}
	
	/**
	 * Reads an array with known size.
	 */
	public <T> T[] __readArray (Class<T> type, LinkedList<TypeTree> param, int len) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
		// Nothing more is read here. CTLOut.writeArray writes only a 0 length for both null and
		// empty arrays, so both come back as an empty array.
		if (len == 0)
			return (T[])new Object[0];
		Method m = RUtil.serialrd2;
		Object[] args = new Object[1];
		// A single TypeTree made from the element class and its parameters serves as the argument
		// for every element read.
		args[0] = new TypeTree(type, param);
		T[] arr = (T[])new Object[len];
		for (int i = 0; i < len; ++i)
			arr[i] = (T)m.invoke(this, args);
		Env.log.msg(Logger.DBG2, "CTLIn.readArray(): " + Arrays.toString(arr));
		return arr;
	}
	
	/**
	 * Reads a tupel from stream.
	 */
	public Tupel readTupel (Class[] types) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, CTLException {
		// A null type list returns null without consuming any bytes.
		if (types == null)
			return null;
		Tupel ret = new Tupel(types);
		ret.read(this);
		return ret;
	}
	
	/**
	 * Reads an object from stream (unknown type or subtype of the data).
	 */
	public Object readObject () throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
		String klass = readString();
		// An empty identifier is what CTLOut.writeObject writes for null, so no size or body
		// follows it.
		if (klass.equals(""))
			return null;
		// Env.AnyObjIdent maps the identifier back to a class; writeObject uses the same table in
		// the other direction.
		Class toread = Env.AnyObjIdent.get(klass);
		Env.log.msg(4, "Read an object of class " + toread.getName());
		// The int size written by CTLOut.writeObject is skipped, because the body is parsed by its
		// type.
		readInt();
		return serialRead(toread);
	}
	
}
