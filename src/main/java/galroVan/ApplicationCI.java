/*
 * Serves the Impl.Application service from both ends. On the client side it chooses, for each
 * process linkage, between a remote proxy and an in-process implementation. On the server side it
 * dispatches incoming calls to the real Application. The static proc() finds the process to talk
 * to: first the one given to use(), then a CTL_Locator lookup driven by the CTL_LOC variable, then
 * the first entry of locs.txt. The constructors and static run methods switch on that process's
 * linkage, while accept() decodes a request, runs the matching constructor or static method, and
 * answers with a header carrying the caller's tag.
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

import Impl.Application;

import ObreLio.ClassInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class ApplicationCI extends RI
{
	@Override public String getBase() { return "Impl.Application"; }
	/**
	 * Process set by use(); when non-null it takes precedence over every other lookup in proc().
	 */
	private static CTL.Process proc2=null;
	/**
	 * Delegate chosen by linkage, which peerID() forwards to; it stays null for an unknown linkage
	 * and in subclasses built through the Object constructor.
	 */
	private ApplicationCI self = null;
	public ApplicationCI() { this(proc()); }
	public ApplicationCI(CTL.Process proc) {
		// TCP and DMN both go through the remote proxy, while LIB builds ApplicationLocal in this
		// process.
		switch (proc.loc().linkage()) {
			case Location.TCP : self = new ApplicationRI(proc); break;
			case Location.LIB : self = new ApplicationLocal();
			         break;
			case Location.DMN : self = new ApplicationRI(proc); break;
			default:
				System.out.println("Critical error, no matching linkage for "
						+Location.linkage2str(proc.loc().linkage())+".");
				break;
			}
		}
	
	/**
	 * Does no linkage dispatch, so ApplicationRI can call super without re-entering the switch and
	 * building another delegate.
	 */
	public ApplicationCI(Object obj) {}
	public static String run() {
		switch (proc().loc().linkage()) {
			case Location.TCP : return ApplicationRI.run();
			case Location.LIB : return ApplicationLocal.run();
			case Location.DMN : return ApplicationRI.run();
			default:
				System.out.println("Critical error, no matching linkage for "
						   +Location.linkage2str(proc().loc().linkage())+".");
				break;
			}
		// Null is returned only for a linkage that matched no case.
		return null;
		}
	
	public static rResult run_rr() {
		switch (proc().loc().linkage()) {
			case Location.TCP : return ApplicationRI.run_rr();
			case Location.LIB : return ApplicationLocal.run_rr();
			case Location.DMN : return ApplicationRI.run_rr();
			default:
				System.out.println("Critical error, no matching linkage for "
						   +Location.linkage2str(proc().loc().linkage())+".");
				break;
			}
		return null;
		}
	 // Remote call acceptor.
	public static void accept(
		OIStream	in,
		Header		ohead,
		long		objID,
		FID			fid,
		int			id,
		Env			env
		)
	throws
		IOException,
		ClassNotFoundException,
		InstantiationException,
		IllegalAccessException,
		NoSuchMethodException,
		InvocationTargetException,
		CTLException
	{
		Class     args2[]   = null;
		Header    head      = null;
		long      newObjID  = 0;
		int       tag       = 0;
		IStream2  args      = null;
		rPointer  rp        = null;
		OOStream  out       = null;
		CTL.Types.IPaddr host = env.comm[0].pid().host();
		int       port      = env.comm[0].pid().port();
		Env.log.msg(Logger.DBG2, ohead + " " + objID);
		// Target object 0 addresses constructors and static members, and the last character of the
		// function name picks which, e.g. "galroVan::ApplicationRI:1S" ends in 'S' and selects
		// static ID 1.
		if (objID == 0) {
			char c = fid.name().charAt(fid.name().length()-1);
			Env.log.msg(Logger.DBG2, new Integer(c).toString());
			Env.log.msg(Logger.DBG2, fid.toString());
			switch (c) {
				case 'C' :
					switch (fid.ID()) {
						case 0: // galroVan::ApplicationRI:0C
						{
							Object[] foo0=null;
							// Reads the caller's reply pointer before the tag; the same order is
							// used by every request case below.
							rp = in.serialRead(rPointer.class);
							Env.log.msg(Logger.DBG, ""+rp); 
							tag = in.readInt();
							// args2 is null, which getDeclaredConstructor treats as an empty
							// parameter list, so the no-argument constructor is used.
							Constructor c0 = Application.class.getDeclaredConstructor(args2);
							newObjID = Env.map.createObj(c0, foo0);
							args = new IStream2();
							args.write(new rPointer(newObjID, env.grp.myInfo()));
							head = new Header(0, tag, env.grp.myInfo());
							// The reply goes to the caller's pending result object (rp.objID())
							// and carries a pointer to the newly registered instance.
							Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
						}
						break;
					}
					break;
				case 'S' :
					switch (fid.ID()) {
						case 1: // galroVan::ApplicationRI:1S (static String run(  ))
						{
							rp = in.serialRead(rPointer.class);
							tag = in.readInt();
							String res0 = Application.run();
							Env.log.msg(Logger.DBG, "Method run was called with arguments and result "+res0+".");
							args = new IStream2();
							args.write(res0);
							head = new Header(0, tag, env.grp.myInfo());
							Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
						}
						break;
					}
					break;
			}
		}
		else {
			Env.log.msg(Logger.DBG2, fid.toString());
			// For calls on a live object only ID 0 is handled, reading one int count that is just
			// logged.
			switch (fid.ID()) {
				case 0 : //RI.putRefCount();
					int arg0 = in.readInt();
					Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: "+arg0+")");
				break;
			}
		}
		Env.log.msg(Logger.DBG2, "Message Tag: "+tag);
	}
	
	protected static CTL.Process proc() {
		if (proc2!=null)
			return proc2;
		// With CTL_LOC set, its location reaches a CTL_Locator that is asked where this class
		// runs; without it, the first location in locs.txt is used.
		if (proc == null) {
			String CTL_LOC = System.getenv("CTL_LOC");
			if (CTL_LOC != null) {
				Location loc = null;
				try { loc = new Location(CTL_LOC); }
				catch (RuntimeException e) {
					System.out.println("CTL_LOC = '" + CTL_LOC+ "' is not a valid location.");
					// Exit code 2 marks an unparsable CTL_LOC, and exit code 4 below marks that no
					// process was found.
					System.exit(2);
					}
				CTL.Process proc = new CTL.Process(loc);
				CTL_Locator.use(proc);
				CTL_Locator locator = new CTL_Locator();
				ClassInfo cinfo = new ClassInfo(ApplicationCI.class);
				loc = locator.get(cinfo.fqcncs(), new AnyObj(0));
				if (loc != null) ApplicationCI.proc = new CTL.Process(loc);
				}
			else {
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
		
	public PeerID peerID() {
		if (self!=null)
			return self.peerID();
		else
			return home;
			}
	public static void use(CTL.Process prc) {
		// A dead process is rejected here, so the failure shows at use() rather than on a later
		// call.
		if (!prc.isAlive())
			throw new RuntimeException("Process "+prc+" not running.");
		proc2 = prc;
		}
	public String toString() {
		// Reports the process in use, preferring the one set by use().
		if (proc2!=null)
			return proc2.toString();
		if (proc!=null)
			return proc.toString();
		return null;
		}
	} // End of class.
	;
