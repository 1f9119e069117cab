/*
 * Runs PiSimple's calc either in this JVM or on a remote CTL peer, choosing by the linkage of a
 * process location. The constructor builds a delegate once: PiSimpleRI for TCP and DMN,
 * PiSimpleLocal for LIB. The static calc and calc_rr methods repeat that choice on every call.
 * proc() resolves the target process, preferring one set through use(), otherwise locating one
 * through CTL_LOC or locs.txt and exiting the JVM on failure. accept is the receiving side: it
 * reads a request from the stream, runs the constructor or the static calc, and returns the result
 * with Remote.answer.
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

import Impl.PiSimple;

import ObreLio.ClassInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

/**
 * Superclass of implementations and generic interface.
 */
public class PiSimpleCI extends RI {
	// implementation property methods

	@Override
	public String getBase() {
		return "Impl.PiSimple";
	}

	/**
	 * Shared by every instance and static call; once use() sets it, proc() returns it ahead of any
	 * located process.
	 */
	private static CTL.Process proc2 = null; // used process

	/**
	 * Delegate chosen by linkage; it stays null in subclasses built through the Object
	 * constructor, so peerID then falls back to home.
	 */
	private PiSimpleCI self = null;

	/**
	 * proc() may end the JVM if no process can be found.
	 */
	public PiSimpleCI() {
		this(proc());
	}

	public PiSimpleCI(CTL.Process proc) {
		// TCP and DMN both lead to the remote proxy and LIB to the in-process object; any other
		// linkage only prints a message and leaves self null.
		switch (proc.loc().linkage()) {
		case Location.TCP: {
			self = new PiSimpleRI(proc);
			break;
		}
		case Location.LIB: {
			self = new PiSimpleLocal();
			break;
		}
		case Location.DMN: {
			self = new PiSimpleRI(proc);
			break;
		}
		default: {
			System.out.println("Critical error, no matching linkage for "
					+ Location.linkage2str(proc.loc().linkage()) + ".");
		}
		}
	}

	/**
	 * Subclasses pass (Object) null to skip the linkage switch, which would otherwise build yet
	 * another PiSimpleRI or PiSimpleLocal inside each one.
	 */
	public PiSimpleCI(Object dummy) {
		// dummy constructor for subclass initialization
	}

	public static double calc(double arg0, int arg1, int arg2) {
		// Linkage is read again on each call, so a later use() changes where calls go.
		switch (proc().loc().linkage()) {
		case Location.TCP: {
			return PiSimpleRI.calc(arg0, arg1, arg2);
		}
		case Location.LIB: {
			return PiSimpleLocal.calc(arg0, arg1, arg2);
		}
		case Location.DMN: {
			return PiSimpleRI.calc(arg0, arg1, arg2);
		}
		default: {
			System.out.println("Critical error, no matching linkage for "
					+ Location.linkage2str(proc().loc().linkage()) + ".");
			// NaN is the only sign that no branch matched.
			return Double.NaN;
		}
		}
	}

	public static rResult calc_rr(double arg0, int arg1, int arg2) {
		switch (proc().loc().linkage()) {
		case Location.TCP: {
			return PiSimpleRI.calc_rr(arg0, arg1, arg2);
		}
		case Location.LIB: {
			return PiSimpleLocal.calc_rr(arg0, arg1, arg2);
		}
		case Location.DMN: {
			return PiSimpleRI.calc_rr(arg0, arg1, arg2);
		}
		default: {
			System.out.println("Critical error, no matching linkage for "
					+ Location.linkage2str(proc().loc().linkage()) + ".");
			// Callers get null here, as they also do from the local branch.
			return null;
		}
		}
	}

	/**
	 * Accept a call of a Remote reference and call the appropriate local method. Only
	 * static methods are needed here.
	 */
	public static void accept(OIStream in, Header ohead, long objID,
			FID fid, int id, Env env) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException, CTLException {
		Class[] ctorTypes = null; // ctor parameter types
		Header head = null; // header for sending info
		long createdID = 0; // id for created object when calling constructor
		int tag = 0;
		IStream2 args = null; // args for sending to remote object
		rPointer rp = null; // returning pointer needed for constructor

		OOStream out = null;

		env.comm[0].pid().host();
		env.comm[0].pid().port();

		Env.log.msg(Logger.DBG2, ohead + " " + objID);

		// objID 0 covers the 'C' and 'S' requests; any other objID goes to the fixed per-object
		// FIDs below.
		if (objID == 0) {
			// The last character of the FID name picks the kind of call, e.g.
			// "galroVan::PiSimpleRI:0C" gives 'C' and "galroVan::PiSimpleRI:1S" gives 'S', the
			// names PiSimpleRI sends.
			char c = fid.name().charAt(fid.name().length() - 1);
			Env.log.msg(Logger.DBG2, new Integer(c).toString());
			Env.log.msg(Logger.DBG2, fid.toString());
			switch (c) {
			case 'C': {
				switch (fid.ID()) {
				case 0: {
					Object[] ctorObjs = null; // ctor args

					// The reply pointer and then the tag must be read in the same order the sender
					// wrote them.
					rp = in.serialRead(rPointer.class);
					Env.log.msg(Logger.DBG, "" + rp);
					tag = in.readInt();

					ctorTypes = null; // ctor parameter types

					// A null parameter-type array selects the no-argument constructor.
					Constructor c0 = PiSimple.class
							.getDeclaredConstructor(ctorTypes);
					// The new PiSimple is registered in Env.map, and its id goes back inside an
					// rPointer carrying this peer's info so the caller can address it.
					createdID = Env.map.createObj(c0, ctorObjs);
					args = new IStream2();
					args.write(new rPointer(createdID, env.grp.myInfo())); // return ref to talk to object
					// The request's tag is echoed so the caller can match the answer.
					head = new Header(0, tag, env.grp.myInfo()); // return
																// answer

					Remote.answer(env.comm[id], head, rp.objID(), new Except(),
							args);

					break;
				} // case
				default: {
				} // default
				} // switch(id)
				break;
			} // case C
			case 'S': {
				switch (fid.ID()) {
				case 1: {
					// Read order is double, int, int, then pointer and tag, matching what
					// PiSimpleRI.calc writes.
					double arg0 = in.readDouble();

					int arg1 = in.readInt();

					int arg2 = in.readInt();

					rp = in.serialRead(rPointer.class);
					tag = in.readInt();
					double res = PiSimple.calc(arg0, arg1, arg2);

					Env.log.msg(Logger.DBG, "Method calc was called with arguments arg0 = " + arg0 + "," +
							" arg1 = " + arg1 + "," +
							" arg2 = " + arg2 + "," +
							" and result " + res + ".");

					// return args, even for const parameters...
					args = new IStream2();
					// The three arguments come back before the result, so in the caller's
					// four-slot rResult the result sits at index 3.
					args.write(arg0);
					args.write(arg1);
					args.write(arg2);
					args.write(res);
					head = new Header(0, tag, env.grp.myInfo()); // return
					// answer
					Remote.answer(env.comm[id], head, rp.objID(),
							new Except(), args);
					break;
				}
				default: {
				} // default
				} // switch(id)
				break;
			} // case S
			default: {
			}
			} // switch(c)
		} else {
			Env.log.msg(Logger.DBG2, fid.toString());
			// For an existing object, FID 0 carries an int reference count, which is only logged.
			switch (fid.ID()) {
			// fixed FIDs for RIs
			case 0: {
				int arg0 = in.readInt();
				Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: " + arg0
						+ ")");
				break;
			}
			default: {
			} // default
			} // switch(id)
		}
		// tag stays 0 on paths that read none.
		Env.log.msg(Logger.DBG2, "Message Tag: " + tag);
	}

	protected static CTL.Process proc() {
		// static method to get something usable
		if (proc2 != null)
			return proc2;
		// Location is looked up once and kept in proc for later calls.
		if (proc == null) {
			// CTL_LOC contains discovered CTL_Locator
			String CTL_LOC = System.getenv("CTL_LOC");
			// An unparsable CTL_LOC exits with code 2; otherwise the locator is asked for a
			// resource matching this class, and a null answer leaves proc unset.
			if (CTL_LOC != null) {
				Location loc = null;
				try {
					loc = new Location(CTL_LOC);
				} catch (RuntimeException e) {
					System.out.println("CTL_LOC = '" + CTL_LOC
							+ "' is not a valid location.");
					System.exit(2);
				}
				CTL.Process locatorProc = new CTL.Process(loc);
				CTL_Locator.use(locatorProc);
				CTL_Locator locator = new CTL_Locator();
				ClassInfo cinfo = new ClassInfo(PiSimpleCI.class);
				loc = locator.get(cinfo.fqcncs(), new AnyObj(0));
				if (loc != null)
					proc = new CTL.Process(loc);
			} else {
				// Without CTL_LOC, the first entry of locs.txt is used; an empty list makes get(0)
				// throw.
				LinkedList<Location> locs = Location.parseFile("locs.txt");
				proc = new CTL.Process(locs.get(0));
			}
			// Exit code 4 marks a failed lookup.
			if (proc == null) {
				System.out.println("No matching resource found.");
				System.exit(4);
			}
		}
		return proc;
	}

	// property methods

	@Override
	public PeerID peerID() {
		// subclass dependent code
		if (self != null)
			return self.peerID();
		else
			return home;
	}

	public static void use(CTL.Process prc) {
		// A dead process is refused before it can replace the current target.
		if (!prc.isAlive()) {
			throw new RuntimeException("Process " + prc + " not running.");
		}
		proc2 = prc;
	}

	@Override
	public String toString() {
		// proc2 takes precedence over proc; the result is null if neither is set.
		String result = null;
		if (proc2 != null)
			result = proc2.toString();
		else if (proc != null)
			result = proc.toString();
		return result;
	}
}
