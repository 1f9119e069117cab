/*
 * Holds one slot per expected result of a remote call, each with its TypeTree, value and received
 * flag. read fills the slots in order, decoding each value with that slot's type, while receive
 * sets one slot at a time. The flag and value accessors are synchronized, so another thread can
 * poll received() and then fetch the values.
 */
package CTL;

import CTL.Serialize.SerialIn;

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/** Result slots of a remote call, filled by the group thread when the answer arrives. */
public class rResult {

    private TypeTree[] types;
    private Object[] values;
    /**
     * Parallel to values: true once a slot is filled, even if the value is null.
     */
    private boolean[] got;

    public rResult(TypeTree t){ this(new TypeTree[]{ t }); }

    public rResult(TypeTree[] types){
        this.types = types;
        this.values = new Object[types.length];
        this.got = new boolean[types.length];
    }

    /** Reads one value a slot from an answer. */
    public void read(SerialIn in) throws IOException, ClassNotFoundException, InstantiationException,
                                         IllegalAccessException, InvocationTargetException {
        for (int i = 0; i < types.length; i++) receive(in.serialRead(types[i]), i);
    }

    public synchronized void receive(Object value, int i){ values[i] = value; got[i] = true; }

    public synchronized boolean received(int i){ return got[i]; }

    public synchronized boolean received(){
        // With no types, the result counts as received at once.
        for (boolean g : got) if (!g) return false;
        return true;
    }

    public int results(){ return types.length; }

    public int length(){ return types.length; }

    /**
     * The last slot; with the single-type constructor it is the only one.
     */
    public Object value(){ return ObjectValue(types.length - 1); }

    public synchronized Object ObjectValue(int i){ return values[i]; }

    public boolean booleanValue(int i){ return (Boolean) ObjectValue(i); }

    public byte byteValue(int i){ return (Byte) ObjectValue(i); }

    public char charValue(int i){ return (Character) ObjectValue(i); }

    public short shortValue(int i){ return (Short) ObjectValue(i); }

    /**
     * Unboxing throws NullPointerException on an unfilled slot and ClassCastException if the slot
     * holds another type. The other typed getters behave the same.
     */
    public int intValue(int i){ return (Integer) ObjectValue(i); }

    public long longValue(int i){ return (Long) ObjectValue(i); }

    public float floatValue(int i){ return (Float) ObjectValue(i); }

    public double doubleValue(int i){ return (Double) ObjectValue(i); }

    public String StringValue(int i){ return (String) ObjectValue(i); }
}
