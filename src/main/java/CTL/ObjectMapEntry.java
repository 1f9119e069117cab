/*
 * Holds an object together with an int hash. toString prints the hash and the object's class name,
 * so obj must not be null there.
 */
package CTL;

class ObjectMapEntry {

    private int hash;
    private Object obj;

    ObjectMapEntry(int hash, Object obj){ this.hash = hash; this.obj = obj; }

    int getHash(){ return hash; }

    Object getObj(){ return obj; }

    public String toString(){ return hash + ": " + obj.getClass().getName(); }
}
