/*
 * Registry of live objects under integer IDs, kept in insertion order. createObj builds an object
 * by reflection and registers it under its hashCode, and getObj later resolves an ID by linear
 * search. Registration and lookup synchronize on the map.
 */
package CTL;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.ListIterator;

public class ObjectMap {

    /**
     * Counts registrations and is never decremented.
     */
    private int counter;

    private LinkedList<ObjectMapEntry> list;

	public ObjectMap(){ this.counter = 0; this.list = new LinkedList<ObjectMapEntry>();}

	public int getCounter(){ return this.counter; }

	public int createObj(Constructor c, Object [] args) throws
    InstantiationException, IllegalAccessException, InvocationTargetException{

        Object obj = c.newInstance(args);

		int hash = obj.hashCode();
		regObj(obj, hash);

		Env.log.msg(Logger.DBG, "Created Object " + hash + ".");
		Env.log.msg(Logger.DBG2, "Created " + this.counter + " object(s).");

    	return hash;
	}

	public int regObj(Object obj) { return regObj(obj, obj.hashCode()); }

    /**
     * IDs are not checked for duplicates, so a reused ID adds a second entry and getObj returns
     * the one registered first.
     */
    public synchronized int regObj(Object obj, int ID){

        ObjectMapEntry entry = new ObjectMapEntry(ID, obj);

        list.add(entry);
        this.counter++;

        return ID;
    }

	public synchronized Object getObj(int hash){

		ListIterator iter = list.listIterator();

		while(iter.hasNext()){
			ObjectMapEntry entry = (ObjectMapEntry)iter.next();
			if(entry.getHash() == hash){
				return entry.getObj();
			}
		}
		return null;
	}

    public synchronized String dump(){
        StringBuffer buf = new StringBuffer();

        buf.append("ObjectMap dump:\n");
        for (ObjectMapEntry e : list)
            buf.append("\t\t" + e.toString() + "\n");

        buf.append("\t\tEOD");

        return buf.toString();
    }
}
