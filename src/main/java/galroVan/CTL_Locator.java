/*
 * Acts as remote proxy and server dispatcher for a locator object implemented by
 * Resourcery.CTL_LocatorCTLI. proc() takes the first location in locs.txt unless use() supplied a
 * live process. The constructor instantiates the implementation remotely and stores its object and
 * peer IDs, which get() and get_rr() then target. get() sends a name and an AnyObj and blocks for
 * a Location, while get_rr() returns the pending rResult. On the serving side, accept() creates
 * instances for constructor requests, and for calls on an existing object it invokes get on the
 * mapped instance and answers with its Location.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.Comm.Communicator;
import CTL.Env;
import CTL.Logger;
import CTL.RI;
import CTL.RUtil;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Streams.OOStream;
import CTL.Types.CTLException;
import CTL.Types.Except;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.rPointer;
import CTL.rResult;

import ObreLio.TypeTree;

import Resourcery.CTL_LocatorCTLI;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CTL_Locator extends RI
{
	@Override public String getBase() { return "Resourcery.CTL_LocatorCTLI"; }
	public CTL_Locator() { this(proc()); }
	/**
	 * Shared by every proxy of this class in the process; ApplicationCI.proc() sets it through
	 * use() before creating a locator.
	 */
	private static CTL.Process proc2 = null; // used process
	public static void use(CTL.Process prc) { if (!prc.isAlive()) throw new RuntimeException("Process " + prc + " not running."); proc2 = prc; }
	/**
	 * Only the first listed location is used, and an empty file makes get(0) throw.
	 */
	protected static CTL.Process proc() { if (proc2 == null) proc2 = new CTL.Process(Location.parseFile("locs.txt").get(0)); return proc2; }
	public CTL_Locator(CTL.Process proc) {
		Env env = proc.getEnv();
		// Remembered so get() and get_rr() send to the same process that created the remote
		// object.
		homeProc = proc;
		try {
			long objID;
			FID fid;
			fid = new FID((short)(0), "galroVan::CTL_Locator:0C");
			Class argsType = Class.forName("ObreLio.TypeTree");
			Constructor c = rResult.class.getConstructor(new Class[]{argsType});
			objID = Env.map.createObj(c, new Object[]{new TypeTree(rPointer.class)});
			IStream2 args = new IStream2();
			Communicator comm = env.comm[proc.ID()];
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer  rp = new rPointer(objID,env.grp.myInfo());
			Remote.call(comm, head, 0, fid, args, rp);
			rResult foo = (rResult) Env.map.getObj((int)objID);
			if (foo == null) {Env.log.msg(Logger.ERR, "No data was received."); throw new RuntimeException("No data was received.");}
			while (!foo.received(foo.results()-1));
			// The reply carries an rPointer naming the remote instance and its peer.
			rPointer tmp = (rPointer)foo.ObjectValue(foo.results()-1);
			setObjID(tmp.objID()); 
			setPeerID(tmp.peerID()); 
			Env.log.msg(Logger.ERR, "Object created with ObjectID "+objID()+".");
			}
		catch (Exception e) {
			Env.log.msg(Logger.ERR, "Constructor wrapper:");
			RUtil.except(e);
			}
		}
	
	public Location get(String p0, AnyObj p1) {
		Location res=null;
		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// -1 means no remote object was recorded by the constructor, so there is nothing to
			// call.
			if (objID()==-1) { throw new Exception("ObjectID not set!"); };
			long objID;
			FID fid;
			Class argsType = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(new Class[]{argsType});
			objID = Env.map.createObj(c, new Object[]{new TypeTree[]{new TypeTree(Location.class)}});
			IStream2 args = new IStream2();
			// Writes p0 then p1, matching the acceptor, which reads a String and then an AnyObj
			// before the reply pointer and tag.
			args.write(p0);
			args.write(p1);
			Communicator comm = env.comm[proc.ID()];
			// The name can be empty because the acceptor reads it only when the target object is
			// 0; for live objects only the ID selects the method.
			fid = new FID((short)(1), "");
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			// Unlike the constructor, this call targets the remote instance's own ID rather than
			// 0.
			Remote.call(comm, head, objID(), fid, args, rp);
			rResult foo = (rResult) Env.map.getObj((int)objID);
			while (!foo.received(foo.results()-1));
			res = (Location)foo.ObjectValue(foo.results()-1);
			Env.log.msg(Logger.DBG2, "rResult: "+(foo.results()-1)+" used.");
			}
		catch (Exception e) {
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
			}
		return res;
		}
	
	public rResult get_rr(String p0, AnyObj p1) {
		rResult res=null;
		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			if (objID()==-1) { throw new Exception("ObjectID not set!"); };
			long objID;
			FID fid;
			Class argsType = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(new Class[]{argsType});
			objID = Env.map.createObj(c, new Object[]{new TypeTree[]{new TypeTree(Location.class)}});
			IStream2 args = new IStream2();
			args.write(p0);
			args.write(p1);
			Communicator comm = env.comm[proc.ID()];
			fid = new FID((short)(1), "");
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, head, objID(), fid, args, rp);
			// Returned at once; the caller checks received() before reading the value.
			res = (rResult) Env.map.getObj((int)objID);
			}
		catch (Exception e) {
				Env.log.msg(Logger.ERR, "rResult wrapper:");
				RUtil.except(e);
				}
		return res;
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
		Class		args2[]		= null;
		Header		head		= null;
		long		newObjID	= 0;
		int			tag			= 0;
		IStream2	args		= null;
		rPointer	rp			= null;
		OOStream	out			= null;
		String		host		= env.comm[0].pid().host().toString();
		int			port		= env.comm[0].pid().port();
		Env.log.msg(Logger.DBG2, ohead + " " + objID );
		// Object 0 means a constructor or static request; the name's last character, e.g. 'C' in
		// "galroVan::CTL_Locator:0C", chooses the table.
		if (objID == 0) {
			char c = fid.name().charAt(fid.name().length()-1);
			Env.log.msg(Logger.DBG2, new Integer(c).toString());
			Env.log.msg(Logger.DBG2, fid.toString());
			switch (c) {
				case 'C' :
					switch (fid.ID()) {
						case 0: // galroVan::CTL_Locator:0C
							{
							Object[] foo0=null;
							rp = in.serialRead(rPointer.class);
							Env.log.msg(Logger.DBG, ""+rp); 
							tag = in.readInt();
							// With args2 null, the no-argument constructor of the implementation
							// is looked up.
							Constructor c0 = CTL_LocatorCTLI.class.getDeclaredConstructor(args2);
							newObjID = Env.map.createObj(c0, foo0);
							args = new IStream2();
							args.write(new rPointer(newObjID, env.grp.myInfo()));
							head = new Header(0, tag, env.grp.myInfo());
							Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
							}
						break;
					}
				break;
				case 'S' :
					// No static methods are listed, so an 'S' request is read no further and no
					// reply is sent.
					switch (fid.ID()) {
					}
				break;
			}
		}
		else {
			Env.log.msg(Logger.DBG2, fid.toString());
			switch (fid.ID()) {
				// Reference count updates are only logged.
				case 0 : {//RI.putRefCount();
							int arg00 = in.readInt();
							Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: "+arg00+")");
							}
				break;
				case 1 : {//Resourcery::CTL_LocatorCTLI:1 (Location get( String p0, AnyObj p1 ))
							// Arguments are read before the reply pointer and tag, in the order
							// get() writes them.
							String arg00 = in.readString();
							AnyObj arg10 = in.serialRead(AnyObj.class);
							rp = in.serialRead(rPointer.class);
							tag = in.readInt();
							// The target object ID selects the instance registered earlier by the
							// constructor case.
							CTL_LocatorCTLI foo0 = (CTL_LocatorCTLI)Env.map.getObj((int)objID);
												Location res0 = foo0.get(arg00, arg10);
												Env.log.msg(Logger.DBG, "Method get was called with arguments arg0 = "+arg00+", arg1 = "+arg10+", and result "+res0+".");
												args = new IStream2();
												args.write(res0);
												head = new Header(0, tag, env.grp.myInfo());
												// The answer carries the caller's tag and goes to
												// the caller's pending rResult.
												Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
							}
				break;
			}
		}
		Env.log.msg(Logger.DBG2, "Message Tag: "+tag);
		}
	} // End of class.
	;
