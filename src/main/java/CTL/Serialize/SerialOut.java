/*
 * Chooses a stream encoding from a value's runtime class. serialWrite checks strings, arrays,
 * boxed primitives, several java.util collections, TypeTree and finally Writable objects, in the
 * same order SerialIn.serialRead uses. No type tag is written for these values, so the reader must
 * already know the type. Subclasses such as CTLOut define how strings, arrays and tagged objects
 * are laid out, and call serialWrite again for nested values.
 */
package CTL.Serialize;

import CTL.Env;
import CTL.Logger;
import CTL.Java;
import CTL.Streams.DataOutputStream2;
import CTL.Types.CTLException;

import ObreLio.ClassInfo;
import ObreLio.TypeTree;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

public abstract class SerialOut extends DataOutputStream2 {
	
	/**
	 * Constructs a SerialOut instance.
	 */
	public SerialOut (OutputStream out) throws IOException {
		super(out);
	}

	/**
	 * Writes a single byte-string to stream.
	 */
	abstract public void writeString (String data) throws IOException;
	
	/**
	 * Writes a single wide-string to stream.
	 */
	abstract public void writeWString (String data) throws IOException;
	
	/**
	 * Writes an array together with its length.
	 */
	abstract public <T> void writeArray (T data) throws IOException, IllegalAccessException, InvocationTargetException;
	
	/**
	 * Writes an array with known size or saves an array without any additional size-information.
	 */
	abstract public <T> void __writeArray (T data) throws IOException, IllegalAccessException, InvocationTargetException;
	
	/**
	 * Writes an object (unknown type or subtype of the data).
	 */
	abstract public void writeObject (Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException;
	
	/**
	 * Hook for values that implement Writable; CTLOut casts the value to Writable and calls its
	 * write method.
	 */
	abstract protected void writeData (Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException;
	
	/**
	 * Writes data depending on its type.
	 */
	public void serialWrite (Object data) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		// Null has no encoding here. A null object has to go through writeObject, which writes an
		// empty identifier instead.
		if (data == null)
			throw(new CTLException("No data to write"));
		Env.log.msg(Logger.DBG, "serialWrite(): " + data.getClass().getName());
		// The checks use instanceof, so subclasses match too. Because Stack extends Vector, the
		// Stack check has to come before the Vector one for stacks to get their own writer.
		if (data instanceof String)
			writeString((String)data);
		else if (data.getClass().isArray())
			writeArray(data);
		else if (data instanceof Boolean)
			writeBoolean(((Boolean)data).booleanValue());
		else if (data instanceof Byte)
			writeByte(((Byte)data).byteValue());
		else if (data instanceof Character)
			writeChar(((Character)data).charValue());
		else if (data instanceof Double)
			writeDouble(((Double)data).doubleValue());
		else if (data instanceof Float)
			writeFloat(((Float)data).floatValue());
		else if (data instanceof Integer)
			writeInt(((Integer)data).intValue());
		else if (data instanceof Long)
			writeLong(((Long)data).longValue());
		else if (data instanceof Short)
			writeShort(((Short)data).shortValue());
		else if (data instanceof LinkedList) 
			Java.writeLinkedList(this, (LinkedList)data);
		else if (data instanceof HashMap) 
			Java.writeHashMap(this, (HashMap)data);
		else if (data instanceof HashSet)
			Java.writeHashSet(this, (HashSet)data);
		else if (data instanceof Stack)
			Java.writeStack(this, (Stack)data);
		else if (data instanceof Vector)
			Java.writeVector(this, (Vector)data);
		else if (data instanceof TypeTree)
			Java.writeTypeTree(this, (TypeTree)data);
		else {
			// The remaining classes are checked by interface name through ClassInfo.
			ClassInfo cinfo = new ClassInfo(data.getClass());
			if (!(cinfo.implementing("CTL.Serialize.Writable"))) {
				Env.log.msg(Logger.ERR, "OOStream: Class " + cinfo.fqcn() + " does not implement the Writable-Interface.");
				// An unsupported class is only logged. Nothing is written for the value and the
				// call returns normally, whereas SerialIn throws in the same case.
				return;
			}
			else
				writeData(data);
		}
	}
	
}
