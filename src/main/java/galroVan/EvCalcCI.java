/*
 * EvCalcCI gives callers one EvCalc interface and serves incoming EvCalc calls. The constructor
 * picks a delegate from the location's linkage: EvCalcRI for TCP and DMN, EvCalcLocal for LIB.
 * Each instance method then forwards to that delegate. The static accept handles incoming calls:
 * it reads the arguments from the stream, runs them on the EvCalc object kept in env.map, and
 * answers with the echoed arguments followed by the result. proc() resolves the default process in
 * this order: the one passed to use(), then the cached static proc, then the CTL_LOC locator
 * lookup, then the first entry of locs.txt.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
import CTL.RI;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Streams.OOStream;
import CTL.Types.CTLException;
import CTL.Types.Except;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.PeerID;
import CTL.Types.rPointer;
import CTL.rResult;

import Impl.EvCalc;
import Impl.Types.TripleDash;

import ObreLio.ClassInfo;
import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

@SuppressWarnings({"unchecked", "unused"})  // For unchecked typecasts and unused locals

public class EvCalcCI extends RI {
    @Override
    public String getBase() { return "Impl.EvCalc"; }

	// Holds the process set by use(); proc() and toString() check it before the static proc field.
	static private CTL.Process proc2 = null;

	// Delegate that every forwarding method calls. It stays null after the Object constructor or
	// an unmatched linkage, and peerID() then falls back to home.
	private EvCalcCI self = null;

    public EvCalcCI() {
		// proc() may end the JVM with status 2 or 4 when no process can be found.
		this(proc());
    }

    /**
     * Picks the implementation matching the linkage of the current location.
     */
    public EvCalcCI(CTL.Process proc) {
        switch (proc.loc().linkage()) {
		case Location.TCP: self = new EvCalcRI(proc);    break;	
		case Location.LIB: self = new EvCalcLocal(); break;
		case Location.DMN: self = new EvCalcRI(proc);    break;	
		default:
			// Only prints a message, so self stays null for this instance.
			System.out.println("Critical error, no matching linkage for "
							   + Location.linkage2str(proc.loc().linkage()) + ".");
		}
	}
	
	public EvCalcCI(Object obj) {}  // Leaves self unset; used by subclasses

	// Through EvCalcRI, the plain methods spin until the last result slot arrives and return it,
	// while the _rr variants return the rResult holder without waiting.
	public int barfoo(int bar, int foo) {
		return self.barfoo(bar, foo);
	}

	public rResult barfoo_rr(int bar, int foo) {
		return self.barfoo_rr(bar, foo);
	}

	public double futzi(TripleDash obj) {
		return self.futzi(obj);
	}

	public rResult futzi_rr(TripleDash obj) {
		return self.futzi_rr(obj);
	}

	public TripleDash send(TripleDash obj) {
		return self.send(obj);
	}

	public rResult send_rr(TripleDash obj) {
		return self.send_rr(obj);
	}

	public String last(LinkedList<String> it) {
		return self.last(it);
	}

	public rResult last_rr(LinkedList<String> it) {
		return self.last_rr(it);
	}

	// objID 0 selects the static section, keyed by the last character of the function name; any
	// other objID is an object id looked up in env.map, and fid.ID() picks the method.
	public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env)
	    throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException,
			   NoSuchMethodException, InvocationTargetException, CTLException {

		// General methods
		Class[] args2 = null;
		Header head = null;
		long ID = 0;
		int tag = 0;
		IStream2 args = null;
		rPointer rp = null;

		// Wrapper specific methods
		OOStream out = null;

		env.comm[0].pid().host();
		env.comm[0].pid().port();
		env.log.msg(Logger.DBG2, ohead + " " + objID);
		
		// For example, the EvCalcRI constructor sends ID 0 with a name ending in 'C', so it takes
		// the 'C' branch and creates an object. A last character other than 'C' or 'S' does
		// nothing.
		if (objID == 0) {
			/////////////// Static section ///////////////
			char c = fid.name().charAt(fid.name().length() - 1);
			env.log.msg(Logger.DBG2, (new Integer(c)).toString());
			env.log.msg(Logger.DBG2, fid.toString());

			switch (c) {
			case 'C':
				switch (fid.ID()) {
				case 0 /*init*/:
					Object[] args3 = null;
					Constructor c0;
					
					// The stream is read in a fixed order: the reply pointer, then the tag. This
					// order must match what the caller's stream carries.
					rp = in.serialRead(rPointer.class);
					
					env.log.msg(Logger.DBG, rp + "");
										
					tag = in.readInt();
					
					// Null parameter types select EvCalc's no-argument constructor, and args3
					// supplies no arguments.
					args2 = null;
					
					///////////////////////////////////// Constructors /////////////////////////////////////
					c0 = EvCalc.class.getDeclaredConstructor(args2);
					// Create (virtual) object
					ID = env.map.createObj(c0, args3);
	
					//////////////////////////////////// Send back reply ////////////////////////////////////
					args = new IStream2();
					//.........................
					args.write( new rPointer(ID, env.grp.myInfo()) );
					//.........................
					head = new Header(0, tag, env.grp.myInfo());
					// Replies to the caller's waiting rResult (rp.objID()). The EvCalcRI
					// constructor reads this rPointer from the last slot and adopts its object and
					// peer ids.
					Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);  // Returns Pointer only.
					break;
				}
				break;
			case 'S':
				switch (fid.ID()) {
				default:
					break;
				}
				break;
			}
		} else /*if Non-STATIC objID*/ {
			///////////// Object Local Methods ///////////////
			env.log.msg(Logger.DBG2, fid.toString());
			switch (fid.ID()) {
			// Reads the single int, logs it at ERR level, and sends no reply.
			case 0:
				//////////////////////////// Stub ////////////////////////////
				{
				// Arguments
				int datum = in.readInt();
				//.............................................

				env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: " + datum + ")");
				}
				break;
			case 1:
				{
				// Arguments
				int bar = 0;
				int foo = 0;
				int result;
				//.............................................

				bar = in.readInt();
				foo = in.readInt();
				
				// Calls on objects read the arguments first, then the reply pointer, then the tag.
				rp = in.serialRead(rPointer.class);
				
				tag = in.readInt();
				// The map is keyed by int, so the long objID is narrowed before the lookup.
				EvCalc obj = (EvCalc)env.map.getObj((int)objID);
					//.............................................
					result = obj.barfoo(
							bar, foo);
					//.............................................
					env.log.msg(Logger.DBG, "Method barfoo was called" +
						" with arguments arg0 = " + bar + "," +
						" arg1 = " + foo + "," +
						" and result " + result + ".");
					// Replies with the arguments and then the result. barfoo(2, 3) sends 2, 3 and
					// the result, and EvCalcRI reads slot results()-1, here 2, as the return
					// value.
					args = new IStream2();
					//.........................
					args.write(bar);
					args.write(foo);
					args.write(result);
					//.........................
					head = new Header(0, tag, env.grp.myInfo());
					Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
				}
				break;
			case 2:
				{
				// Arguments
				TripleDash aTripleDash = null;
				double result;
				//.............................................

				aTripleDash = in.serialRead(TripleDash.class);
				rp = in.serialRead(rPointer.class);
				
				tag = in.readInt();
				EvCalc obj = (EvCalc)env.map.getObj((int)objID);
					//.............................................
					result = obj.futzi(
							aTripleDash);
					//.............................................
					env.log.msg(Logger.DBG, "Method futzi was called" +
						" with arguments arg0 = " + aTripleDash + "," +
						" and result " + result + ".");
					// The reply order, TripleDash then double, matches the two TypeTrees EvCalcRI
					// registers for futzi.
					args = new IStream2();
					//.........................
					args.write(aTripleDash);
					args.write(Double.valueOf(result));
					//.........................
					head = new Header(0, tag, env.grp.myInfo());
					Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
				}
				break;
			case 3:
				{
				// Arguments
				TripleDash tdIn = null;
				TripleDash result;
				//.............................................

				tdIn = in.serialRead(TripleDash.class);
				rp = in.serialRead(rPointer.class);
				
				tag = in.readInt();
				EvCalc obj = (EvCalc)env.map.getObj((int)objID);
					//.............................................
					result = obj.send(
							tdIn);
					//.............................................
					env.log.msg(Logger.DBG, "Method send was called" +
						" with arguments arg0 = " + tdIn + "," +
						" and result " + result + ".");
					// The reply echoes the input TripleDash before the returned one, which
					// EvCalcRI reads from the last slot.
					args = new IStream2();
					//.........................
					args.write(tdIn);
					args.write(result);
					//.........................
					head = new Header(0, tag, env.grp.myInfo());
					Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
				}
				break;
			case 4:
				{
				// Arguments
				LinkedList<String> it = null;
				String result;
				//.............................................

				it = (LinkedList<String>)in.serialRead(new TypeTree("LinkedList<String>"));
				rp = in.serialRead(rPointer.class);
				
				tag = in.readInt();
				EvCalc obj = (EvCalc)env.map.getObj((int)objID);
					//.............................................
					result = obj.last(
							it);
					//.............................................
					env.log.msg(Logger.DBG, "Method last was called" +
						" with arguments arg0 = " + it + "," +
						" and result " + result + ".");
					args = new IStream2();
					//.........................
					args.write(it);
					args.write(result);
					//.........................
					head = new Header(0, tag, env.grp.myInfo());
					Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
				}
				break;
			}
		}
		// The tag stays 0 for the 'S' branch, an unknown character, and method 0, since none of
		// these read it.
		env.log.msg(Logger.DBG2, "Message Tag: " + tag);
	}

	/**
	 * Returns the process set by use(), or else the process found through the
	 * location in the CTL_LOC environment variable, or else the first location
	 * listed in locs.txt in the current directory.
	 */
	protected static CTL.Process proc() {
		// A process set by use() wins over everything below and is not cached into proc.
		if (proc2 != null) { // Otherwise return default
			return proc2;
		}
		
		if (proc == null) {
			String CTL_LOC = System.getenv("CTL_LOC");
			
			if (CTL_LOC != null) {
				// Initializing 'Locator' library
				Location loc = null;
				try {
					// A malformed CTL_LOC ends the process with status 2.
					loc = new Location(CTL_LOC);
				} catch (RuntimeException e) { // Catch errors when location could not be created.
					System.out.println("CTL_LOC = '" + CTL_LOC + "' is not a valid location.");
					System.exit(2);
				}
				
				CTL.Process proc = new CTL.Process(loc);
				// The process is registered with use() before the no-argument locator is built,
				// the same order this class needs for its own use() and default constructor.
				CTL_Locator.use(proc);
				CTL_Locator locator = new CTL_Locator();

				ClassInfo cinfo = new ClassInfo(EvCalcCI.class);
				// The locator is asked for a location serving this class. The static field is set
				// only if it returns one; otherwise the null check below exits with status 4.
				loc = locator.get(cinfo.fqcncs(), new AnyObj(0));
				
				// Check matching resource.
				if (loc != null) {
					proc = new CTL.Process(loc);
					EvCalcCI.proc = proc;
				}
			} else { // use contents of file 'locs.txt' instead
				// An empty locs.txt makes get(0) throw IndexOutOfBoundsException.
				LinkedList<Location> locs = Location.parseFile("locs.txt");
				proc = new CTL.Process(locs.get(0));
			}

			if (proc == null) {
				System.out.println("No matching resource found.");
				System.exit(4);
			}
		}
		return proc;
	}

	/**
	 * Returns the peer identifier of the wrapped object, or home if there is none.
	 */
	@Override
	public PeerID peerID() {
		if (self != null) { // self contains the RI or local object
			return self.peerID();
		} else
			return home;
	}

	// Only instances made later through the no-argument constructor see the new process; existing
	// delegates keep their own.
	public static void use (CTL.Process prc) {
		if (!prc.isAlive()) {
			throw new RuntimeException("Process "+ prc +" not running.");
		}
		EvCalcCI.proc2 = prc; // proc() prefers this process over the default one.
	}	

	@Override
	public String toString() {
		// Returns null when neither use() nor proc() has set a process.
		if (proc2 != null) {
			return proc2.toString();
		} else if (proc != null) {
			return proc.toString();
		} else {
			return null;
		}
	}
}
