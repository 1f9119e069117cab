/*
 * Each write method has a matching read method that takes the element or key TypeTree. The
 * list-like writers go through writeAll and the readers through readAll, so LinkedList, HashSet,
 * Stack and Vector share one wire layout and one type argument per collection. A TypeTree travels
 * as its string form.
 */
package CTL;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Types.CTLException;

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Serialization of java.util collections and TypeTrees: a long count, then the elements.
 * HashMaps hold count, then key/value pairs; the reader only knows the key type, so values go with writeObject.
 */
public class Java {

	private static void writeAll (SerialOut out, Collection c) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		// size() is written as a long. Readers count it down, so a zero or negative count gives an
		// empty collection.
		out.writeLong(c.size());
		for (Object o : c)
			out.serialWrite(o);
	}

	private static <C extends Collection> C readAll (SerialIn in, TypeTree type, C c) throws Exception {
		// A count of 3 adds three elements, each decoded with the same type. A HashSet keeps
		// duplicates only once, so its size may come out smaller than the count.
		for (long n = in.readLong(); n > 0; --n)
			c.add(in.serialRead(type));
		return c;
	}

	public static void writeLinkedList (SerialOut out, LinkedList l) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		writeAll(out, l);
	}

	public static void writeHashSet (SerialOut out, HashSet s) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		writeAll(out, s);
	}

	public static void writeStack (SerialOut out, Stack s) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		writeAll(out, s);
	}

	public static void writeVector (SerialOut out, Vector v) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		writeAll(out, v);
	}

	public static void writeHashMap (SerialOut out, HashMap m) throws IOException, IllegalAccessException, InvocationTargetException, CTLException {
		out.writeLong(m.size());
		// Order follows the map's iteration. readHashMap inserts entries as they arrive, and a
		// repeated key keeps the later value.
		for (Object o : m.entrySet()) {
			out.serialWrite(((Map.Entry)o).getKey());
			out.writeObject(((Map.Entry)o).getValue());
		}
	}

	public static void writeTypeTree (SerialOut out, TypeTree t) throws IOException {
		// readTypeTree rebuilds the tree from exactly this text.
		out.writeString(t.toString());
	}

	public static LinkedList readLinkedList (SerialIn in, TypeTree type) throws Exception {
		return readAll(in, type, new LinkedList());
	}

	public static HashSet readHashSet (SerialIn in, TypeTree type) throws Exception {
		return readAll(in, type, new HashSet());
	}

	public static Stack readStack (SerialIn in, TypeTree type) throws Exception {
		return readAll(in, type, new Stack());
	}

	public static Vector readVector (SerialIn in, TypeTree type) throws Exception {
		return readAll(in, type, new Vector());
	}

	public static HashMap readHashMap (SerialIn in, TypeTree keyType) throws Exception {
		HashMap m = new HashMap();
		// Java evaluates put's arguments left to right, so the key is read before the value,
		// matching writeHashMap.
		for (long n = in.readLong(); n > 0; --n)
			m.put(in.serialRead(keyType), in.readObject());
		return m;
	}

	public static TypeTree readTypeTree (SerialIn in) throws Exception {
		return new TypeTree(in.readString());
	}
}
