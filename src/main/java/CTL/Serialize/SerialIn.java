/*
 * Turns a type description into a value read from the stream. serialRead dispatches on the class
 * held in a TypeTree. Strings, arrays, boxed and primitive numbers, a few java.util collections
 * and TypeTree itself each have a fixed reader. Any other class must implement Writable; it is
 * built with its fewest-parameter constructor and then filled by its own read method. Subclasses
 * such as CTLIn supply the format-specific string, array, tuple and tagged-object readers, and
 * these call back into serialRead for nested values.
 */
package CTL.Serialize;

import CTL.Env;
import CTL.Logger;
import CTL.Java;
import CTL.RUtil;
import CTL.Streams.DataInputStream2;
import CTL.Types.CTLException;
import CTL.Types.Tupel;

import ObreLio.ClassInfo;
import ObreLio.ConstructInfo;
import ObreLio.Refl;
import ObreLio.TemplHack;
import ObreLio.TypeTree;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

public abstract class SerialIn extends DataInputStream2 {
	
	/**
	 * Constructs a SerialIn instance.
	 */
	public SerialIn (InputStream in) throws IOException {
		super(in);
	}
	
	/**
	 * Reads a single byte-string from stream.
	 */
	abstract public String readString () throws IOException;
		
	/**
	 * Reads a single wide-string from stream.
	 */
	abstract public String readWString () throws IOException;
		
	/**
	 * Reads an array with unknown size.
	 */
	abstract public <T> T[] readArray (Class<T> type, LinkedList<TypeTree> param) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException;
	
	/**
	 * Reads an array with known size.
	 */
	abstract public <T> T[] __readArray (Class<T> type, LinkedList<TypeTree> param, int len) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException;
	
	/**
	 * Reads a tuple whose element classes are given in order. CTLIn returns null when the class
	 * array is null.
	 */
	abstract public Tupel readTupel (Class[] types) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, CTLException;
	
	/**
	 * Reads an object from stream (unknown type or subtype of the data).
	 */
	abstract public Object readObject () throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException;
	
	/**
	 * Reads a value of the given type; Writable objects are filled by calling read().
	 */
	public Object serialRead (Class... args) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
		// Wraps the classes in a TypeTree and hands off to the tree-based overload, which does all
		// the dispatching.
		return serialRead(new TypeTree(args));
	}
	
	/**
	 * The result is cast to T without a check; a mismatch shows up only where the caller uses the
	 * value.
	 */
	public <T>T serialRead (Class<T> klass) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
		return (T)(serialRead(new TypeTree(klass)));
	}
	
	public Object serialRead (TypeTree tree) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {
		Class klass = tree.getType();
		// The type arguments serve as element types for arrays and collections, and are handed to
		// TemplHack objects before they read.
		TypeTree[] targs = tree.getTypeArray();
		ClassInfo cinfo = new ClassInfo(klass);
		Env.log.msg(Logger.DBG2, "Reading: " + klass + " " + Arrays.toString(targs));
		// The listed checked exceptions and RuntimeException are rethrown unchanged. Any other
		// exception raised while reading is wrapped in an IOException.
		try {
			if (klass.equals(String.class))
				return readString();
			else if (klass.isArray()) {
				// The type arguments are copied into a list so that readArray can pass them on
				// when each element is read.
				LinkedList<TypeTree> list = new LinkedList<TypeTree>();
				for (int i = 0; i < targs.length; ++i)
						list.add(targs[i]);
				// cinfo.arrayType() gives the element class, so for a String[] each element is
				// read as a String.
				return readArray(cinfo.arrayType(), list);
			}
			else if (klass.equals(java.lang.Boolean.class) || klass.equals(Boolean.TYPE))
				return readBoolean();
			else if (klass.equals(java.lang.Byte.class) || klass.equals(Byte.TYPE))
				return readByte();
			else if (klass.equals(java.lang.Character.class) || klass.equals(Character.TYPE))
				return readChar();
			else if (klass.equals(java.lang.Double.class) || klass.equals(Double.TYPE))
				return readDouble();
			else if (klass.equals(java.lang.Float.class) || klass.equals(Float.TYPE))
				return readFloat();
			else if (klass.equals(java.lang.Integer.class) || klass.equals(Integer.TYPE))
				return readInt();
			else if (klass.equals(java.lang.Long.class) || klass.equals(Long.TYPE))
				return readLong();
			else if (klass.equals(java.lang.Short.class) || klass.equals(Short.TYPE))
				return readShort();		
			else if (klass.equals(LinkedList.class))
				return Java.readLinkedList(this, targs[0]);
			else if (klass.equals(HashMap.class))
				return Java.readHashMap(this, targs[0]);
			else if (klass.equals(HashSet.class))
				return Java.readHashSet(this, targs[0]);
			else if (klass.equals(Stack.class))
				return Java.readStack(this, targs[0]);
			else if (klass.equals(Vector.class))
				return Java.readVector(this, targs[0]);
			else if (klass.equals(TypeTree.class)) 
				return Java.readTypeTree(this);
			else if (!(cinfo.implementing("CTL.Serialize.Writable"))) {
				// A class outside every branch above has no known encoding, so reading stops with
				// an unchecked exception after the stack is printed and logged.
				String msg = "OIStream: Class " + cinfo.fqcn() + " does not implement the Writable-Interface.";
				System.out.println(RUtil.stackTrace());
				Env.log.msg(Logger.ERR, msg);
				throw new RuntimeException(msg);
			}
			else {
				// Picks the constructor with the fewest parameters, and on a tie keeps the earlier
				// one in constructors() order. For example, with constructors taking 2, 0 and 1
				// parameters, the 0-parameter one is chosen.
				java.lang.reflect.Constructor first = cinfo.constructors()[0];
				for (java.lang.reflect.Constructor c : cinfo.constructors())
					if (c.getParameterCount() < first.getParameterCount()) first = c;
				ConstructInfo constr = new ConstructInfo(first);
				Object[] args = new Object[constr.params().length];
				for (int i = 0; i < constr.params().length; ++i) {
					// Each parameter gets a placeholder from Refl.defaultVal2; the object's real
					// state comes from read() afterwards.
					args[i] = Refl.defaultVal2((Class)(constr.params())[i]);
					Env.log.msg(Logger.DBG2, "Default param: " + (constr.params())[i] + ": " + args[i]);
				}
				Object ret = constr.c().newInstance(args);
				// TemplHack objects receive their type arguments before read(), so read() can
				// already use them.
				if (cinfo.implementing("ObreLio.TemplHack")) 
					((TemplHack)ret).setTypes(targs);
				((Writable)ret).read(this);
				return ret;
			}
		}
		// Null values are not sent: a value missing at the end of the stream reads as null
		catch (EOFException e) { return null; }
		catch (IOException | ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException | RuntimeException e) { throw e; }
		catch (Exception e) { throw new IOException(e); }
	}
	
}
