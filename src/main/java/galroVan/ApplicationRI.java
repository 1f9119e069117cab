/*
 * Acts as the remote proxy for Impl.Application. Each operation registers a local rResult typed
 * for the expected reply, sends a request through the process's communicator with a pointer back
 * to that rResult, and reads the answer once it arrives. The constructor asks the remote side to
 * build an Application and records the returned object and peer IDs. run() blocks for the String
 * result, run_rr() returns the rResult without waiting, and incoming requests are handed to
 * ApplicationCI.accept.
 */
package galroVan;

import CTL.Comm.Communicator;
import CTL.Env;
import CTL.Logger;
import CTL.RUtil;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.rPointer;
import CTL.rResult;

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ApplicationRI extends ApplicationCI
{
	@Override public String getBase() { return "Impl.Application"; }
	public ApplicationRI(CTL.Process proc) {
		// Uses the non-dispatching parent constructor, so building this proxy does not trigger
		// another linkage switch.
		super((Object)null);
		Env env = proc.getEnv();
		try {
			long objID;
			FID fid;
			// ID 0 with a name ending in 'C' is what ApplicationCI.accept treats as the
			// constructor request.
			fid = new FID((short)(0), "galroVan::ApplicationRI:0C");
			Class argsType = Class.forName("ObreLio.TypeTree");
			Constructor c = rResult.class.getConstructor(new Class[]{argsType});
			objID = Env.map.createObj(c, new Object[]{new TypeTree(rPointer.class)});
			IStream2 args = new IStream2();
			Communicator comm = env.comm[proc.ID()];
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer  rp = new rPointer(objID,env.grp.myInfo());
			// Target object 0 marks the call as a constructor or static request on the receiving
			// side.
			Remote.call(comm, head, 0, fid, args, rp);
			// getObj is called with an int, so the long ID returned by createObj is narrowed.
			rResult foo = (rResult) Env.map.getObj((int)objID);
			if (foo == null) {Env.log.msg(Logger.ERR, "No data was received."); throw new RuntimeException("No data was received.");}
			while (!foo.received(foo.results()-1));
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
	
	public static String run() { return run(proc()); }
	public static String run(CTL.Process proc) {
		String res=null;
		try {
			if (proc == null) {Env.log.msg(Logger.ERR, "No remote process locator defined."); throw new RuntimeException("No remote process locator defined.");}
					Env env = proc.getEnv();
					long objID;
					FID fid;
					// Selects the rResult constructor taking a TypeTree array, here with one
					// String entry for run's single result.
					Class argsType = (new TypeTree[0]).getClass();
					Constructor c = rResult.class.getConstructor(new Class[]{argsType});
					objID = Env.map.createObj(c, new Object[]{new TypeTree[]{new TypeTree(String.class)}});
					IStream2 args = new IStream2();
					Communicator comm = env.comm[proc.ID()];
					// ID 1 with a trailing 'S' routes to Application.run() in the acceptor.
					fid = new FID((short)(1), "galroVan::ApplicationRI:1S");
					Header head = new Header(0, Remote.RMI, env.grp.myInfo());
					rPointer rp = new rPointer(objID, env.grp.myInfo());
					Remote.call(comm, head, 0, fid, args, rp);
					rResult foo = (rResult) Env.map.getObj((int)objID);
					while (!foo.received(foo.results()-1));
					res = foo.StringValue(foo.results()-1);
					Env.log.msg(Logger.DBG2, "rResult: "+(foo.results()-1)+" used.");
					}
		catch (Exception e) {
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
			}
		// Null when the process is missing or the call throws.
		return res;
		}
	
	/**
	 * Sends the same request as run(), but the caller polls the returned rResult itself.
	 */
	public static rResult run_rr() { return run_rr(proc()); }
	public static rResult run_rr(CTL.Process proc) {
		rResult res=null;
		try {
			if (proc == null) {Env.log.msg(Logger.ERR, "No remote process locator defined."); throw new RuntimeException("No remote process locator defined.");}
					Env env = proc.getEnv();
					long objID;
					FID fid;
					Class argsType = (new TypeTree[0]).getClass();
					Constructor c = rResult.class.getConstructor(new Class[]{argsType});
					objID = Env.map.createObj(c, new Object[]{new TypeTree[]{new TypeTree(String.class)}});
					IStream2 args = new IStream2();
					Communicator comm = env.comm[proc.ID()];
					fid = new FID((short)(1), "galroVan::ApplicationRI:1S");
					Header head = new Header(0, Remote.RMI, env.grp.myInfo());
					rPointer rp = new rPointer(objID, env.grp.myInfo());
					Remote.call(comm, head, 0, fid, args, rp);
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
		ApplicationCI.accept(in, ohead, objID, fid, id, env);
		}
	} // End of class.
	;
