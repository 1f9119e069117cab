/*
 * Reflection helpers for the serialization layer. They pick stream reader, writer and
 * result-receiver methods by type name and fall back to the Object variants, and they number
 * methods and constructors by position. They also handle exceptions in one place, logging,
 * rethrowing or exiting according to the exception class. Serialized sizes are measured by writing
 * into a byte buffer, and host:port and integer options are parsed with defaults.
 */
package CTL;

import CTL.Serialize.SerialIn;
import CTL.Serialize.SerialOut;
import CTL.Streams.DataInputStream2;
import CTL.Streams.DataOutputStream2;
import CTL.Streams.OOStream;
import CTL.Types.CTLException;
import CTL.Types.PeerID;

import ObreLio.ClassInfo;
import ObreLio.Refl;
import ObreLio.TypeTree;

import gnu.getopt.Getopt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class RUtil {

	public static Method serialrd;
	public static Method serialrd2;
	public static Method serialwr;

	static{
		// One array is reused for all three lookups, and a missing method makes class
		// initialization fail with a RuntimeException.
		Class [] args = new Class[1];

    	try {
        	args[0] = Object.class;
	        serialwr = SerialOut.class.getDeclaredMethod("serialWrite", args);

    	    args[0] = Class.class;
	        serialrd = SerialIn.class.getDeclaredMethod("serialRead", args);

		    args[0] = TypeTree.class;
        	serialrd2 = SerialIn.class.getDeclaredMethod("serialRead", args);

    	} catch (Exception e) { throw new RuntimeException("Critical error."); }
	}

	public static String stackTrace(Exception e){
		String trace = __stackTrace(e.getStackTrace());

        String msg = "";

        // The class name must match exactly, so subclasses of CTLException do not get their extra
        // message appended.
        if(e.getClass().getName().equals("CTL.Types.CTLException")){
            msg = ((CTLException)e).getMsg();
        }

		return  e + ": " + msg + System.getProperty("line.separator") + trace;
	}

	private static String __stackTrace(StackTraceElement trace[]){
		return __stackTrace(trace, trace.length);
	}

	private static String __stackTrace(StackTraceElement trace[], int len){
		StringBuffer buf = new StringBuffer();

		// The separator is left out only after index trace.length - 1, not after index len - 1.
		for (int i = 0; i < len; i++)
			buf.append("\t\t" + trace[i].toString() + (i == trace.length - 1 ? "" : System.getProperty("line.separator")));

		return buf.toString();
	}

	public static String stackTrace(){
		// The stacktrace of this is not interesting
		return __stackTrace(Thread.currentThread().getStackTrace(), 5);
	}

	public static void except(Exception e){

        Env.log.msg(Logger.DBG, e.toString());

		// Exceptions are matched by exact class name, so subclasses fall through to the generic
		// handling. An InvocationTargetException is unwrapped: an Error cause is rethrown and any
		// other cause is handled recursively.
		if (e.getClass().getName().equals("java.lang.reflect.InvocationTargetException")){
			Throwable t = ((InvocationTargetException)e).getTargetException();
			if (t instanceof Error) throw (Error)t;
			except( (Exception)t );
			return;
		}

		if (e.getClass().getName().equals("java.io.StreamCorruptedException")){
			Env.log.msg(Logger.ERR, stackTrace(e));
			throw new RuntimeException("Stream corrupted.");
		}

		if (e.getClass().getName().equals("java.io.OptionalDataException")){
            Env.log.msg(Logger.ERR, "Stream is not intelligent enough.");
            Env.log.msg(Logger.ERR, stackTrace(e));
			return;
		}

		if (e.getClass().getName().equals("java.net.ConnectException") ){
            String msg = "Connection error: " + e.getMessage();
            System.err.println(msg);
            Env.log.msg(Logger.ERR, msg);
            Env.log.msg(Logger.ERR, stackTrace(e));
            throw new RuntimeException("Unexpected connection error.");
		}

		// Other exceptions are logged and then the method returns, except for the four classes
		// below, which end the JVM with status 10 unless Env.isDebugger is set.
		Env.log.msg(Logger.ERR, stackTrace(e));

        if (( e.getClass().getName().equals("java.net.SocketException"          ) ||
              e.getClass().getName().equals("java.io.EOFException"              ) ||
              e.getClass().getName().equals("java.io.NotSerializableException"  ) ||
              e.getClass().getName().equals("java.net.SocketTimeoutException"   ))
			  && !Env.isDebugger ){
            Env.log.msg(Logger.ERR, "Unrecoverable error.");
            System.exit(10);
		}
	}

	/**
	 * The ID is the method's index in ClassInfo's method array, or 0xFFFF when it is absent, so
	 * both sides need the same ordering for IDs to match.
	 */
	public static char getFID(Method method) {
		ClassInfo cinfo = new ClassInfo(method.getDeclaringClass());

		Method mm[] = cinfo.methods();

		for (int i = 0; i < mm.length; i++)
			if (mm[i].equals(method))
				return (char)i;

		return 0xFFFF;
	}

	/**
	 * Constructors use the same scheme, indexed in the declaring class's public constructors.
	 */
	public static char getCID(Constructor construct) {
		Constructor cc[] = construct.getDeclaringClass().getConstructors();

		for (int i = 0; i < cc.length; i++)
			if (cc[i].equals(construct))
				return (char)i;

		return 0xFFFF;
	}


	public static Method getReader(String type){

		Method m = null;
        String type2 = Refl.convert(type);

		Class [] args = null;

        // A type ending in ']' maps to readArray(Class), for example "int[]". Other types look up
        // a no-argument read method on SerialIn and then on DataInputStream2, and fall back to the
        // Object reader.
        if(type.charAt(type.length() -1) == ']') type2 = "Array" ;

        if (type2.equals("Array")){
            args = new Class [1];
            args[0] = Class.class;
		}

		try {
			m = SerialIn.class.getDeclaredMethod("read" + type2, args);
		} catch (NoSuchMethodException e) {
			try {
				m = DataInputStream2.class.getDeclaredMethod("read" + type2, args);
			} catch (NoSuchMethodException e2) {
				return getReader("Object");
			}
		}

		return m;
	}

	public static Method getWriter(String type){

		Class [] args = new Class [1];

		Method m = null;

        String type2 = Refl.convert(type);

        // The writer's parameter is the class resolved for the converted name, and the lookup
        // order and Object fallback are the same as in getReader.
        args[0] = Refl.getClass(type2);

		try {
			m = SerialOut.class.getDeclaredMethod("write" + type2, args);
		} catch (NoSuchMethodException e) {
			try {
				m = DataOutputStream2.class.getDeclaredMethod("write" + type2, args);
			} catch (NoSuchMethodException e2) {
				return getWriter("Object");
            }
		}

		return m;
	}

    // Hack to stop loop
    private static int halt;

	public static Method getReceiver(String type){

		Method m = null;
		Class args [] = new Class [2];

		String type2 = Refl.convert(type);

        // halt is static and is reset only for types other than Object. Each failed lookup
        // increments it and retries with "Object", so after a failing type the Object lookup runs
        // up to six times before null is returned.
        if(!type.equals("Object")) halt = 0;

		try {

            args[0] = Refl.getClass(type2);
			args[1] = int.class;
			m = rResult.class.getDeclaredMethod("receive", args);

		} catch (NoSuchMethodException e) {

            // Ugly hack.
            if(halt > 5) return null;
            halt++;

			return RUtil.getReceiver("Object");
		}

		return m;
	}

	public static String reader2str(String reader){
		// For "readInt()" the first token, up to 'd', is "rea". Switching the delimiter to a space
		// yields "dInt()", and dropping its first character gives "Int()".
		StringTokenizer tok = new StringTokenizer(reader, "d");

		tok.nextToken();
		String foo = tok.nextToken(" ");

		return new String(foo.getBytes(), 1, foo.length() - 1);
	}

	// Remote interface -> Return class of corresponding remote implementation.
	public static Class classToRI(Class klas) throws ClassNotFoundException {
        String name;

        if(klas.toString().endsWith("Debug")) return klas;

        ClassInfo cinfo = new ClassInfo(klas);

        // A class FooCTLI in a named package maps to the fixed prefix plus "Foo", and Bar maps to
        // the prefix plus "BarCI".
        name = (cinfo._package().equals("_default") ? "_default." : "galroVan.") + cinfo.name();

        if(name.endsWith("CTLI")) name = name.substring(0, name.length() - 4);
        else                      name = name + "CI";

        return Class.forName(name);
	}

	// Now, write an object to a stream to know its size
    public static int objSize(Object obj)
        throws IOException, IllegalAccessException, InvocationTargetException, CTLException {

        ByteArrayOutputStream baos  = new ByteArrayOutputStream();
        OOStream out = new OOStream(baos);

        // Hack to get the empty header size
        if (obj == null) return baos.toByteArray().length;

        ClassInfo cinfo = new ClassInfo(obj.getClass());
        Method m = getWriter(Refl.convert(cinfo.name()));

        // A writer that resolves to writeObject is dropped, so serialWrite is used in its place.
        if (m.getName().equals("writeObject")) m = null;

        if(m != null)
            if(m.getName().equals("writeArray")){
                int sz = 0;
                for (int i = 0; i < Array.getLength(obj); i++)
                    sz += objSize( Array.get(obj, i) );

                return sz;
            }

        if (m != null){
            Object [] args = new Object[1];
            args[0] = obj;
            m.invoke(out, args);
        }
        else out.serialWrite(obj);

        // Needed. Otherwise buffering thwarts our calculation
        out.flush();

        int size = baos.toByteArray().length - objSize(null);

		Env.log.msg(Logger.DBG2, "sizeof(" + obj.getClass().getName() + ") = " + size);
	
        return size;
    }

    public static String converter(String type, String convert_me){

        // Convert from the primitive types to the wrapper classes
        if     (type.equals("boolean")) return "((Boolean)" + convert_me + ").booleanValue()";
        else if(type.equals("byte"   )) return "((Byte)"    + convert_me + ").byteValue()"   ;
        else if(type.equals("char"   )) return "((Character)"+ convert_me + ").charValue()"  ;
        else if(type.equals("double" )) return "((Double)"  + convert_me + ").doubleValue()" ;
        else if(type.equals("float"  )) return "((Float)"   + convert_me + ").floatValue()"  ;
        else if(type.equals("int"    )) return "((Integer)" + convert_me + ").intValue()"    ;
        else if(type.equals("long"   )) return "((Long)"    + convert_me + ").longValue()"   ;
        else if(type.equals("short"  )) return "((Short)"   + convert_me + ").shortValue()"  ;

        // Primitives become unboxing code, for example ("int","x") gives
        // "((Integer)x).intValue()", and any other type becomes a plain cast such as "(String)x".
        return "(" + type + ")" + convert_me;
    }

    /**
     * -1 signals failure, so the input "-1" cannot be told apart from unparseable input.
     */
    public static int tryInt(String str){
        int i = -1;
        try{
            i = Integer.parseInt(str);
        } catch (NumberFormatException e) {}

        return i;
    }

    public static PeerID optPeerID(String arg){

        StringTokenizer token = new StringTokenizer(arg, ":");

        // The defaults are localhost and port 0. "foo" keeps port 0, and for "localhost:foo"
        // tryInt returns -1, which is reset to 0.
        String host = "localhost"; int port = 0;

        try{
            host = token.nextToken ();
            port = tryInt(token.nextToken ());
        } catch (NoSuchElementException e) {}

        if(port == -1) port = 0;
        // An unresolvable host falls back to localhost:0, and to null if that also fails.
        try { return new PeerID(host, port); }
        catch (UnknownHostException e) { }

        try { return new PeerID("localhost", 0); }
        catch (UnknownHostException e) { return null; }
    }

    public static PeerID optPeerID(Getopt g) { return optPeerID(g.getOptarg()); }

    public static int optInt(Getopt g) { return tryInt(g.getOptarg()); }

    public static String optString(Getopt g) { return g.getOptarg(); }

    // parameter is the name of the RIBase class
    public static String getBase(String name) {

        // For example "FooRI" becomes "FooCI", while other names are loaded as given.
        if(name.endsWith("RI")) name = name.substring(0, name.length() - 2) + "CI";

        try{
            Constructor c = Class.forName(name).getConstructor(Object.class);
            // new Object[1] passes a single null argument to the Object constructor, and any
            // failure returns null.
            RI ri = (RI)c.newInstance(new Object[1]);
            return ri.getBase();

        } catch (Exception e) { return null; }
    }

	static public void main(String args[]) {
		System.out.println(optPeerID("localhost:347784"));
		System.out.println(optPeerID("localhost:foo"   ));
		System.out.println(optPeerID("foo"             ));

		System.out.println(tryInt("737834"));
		System.out.println(tryInt("foo"   ));
	}

}
