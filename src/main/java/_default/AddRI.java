/*
 * Client-side proxy that forwards Add calls to a remote process. Its constructor asks the remote
 * side to create an Add and binds itself to the returned object and peer IDs. add and add_rr then
 * send function 1 with both arguments. Each call registers a local rResult in env.map whose ID
 * travels with the request, so the answer lands in that holder; add waits for it, while add_rr
 * hands it to the caller.
 */
package _default;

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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AddRI extends AddCI{
	public String getBase() {return "_default.Add";}
	public AddRI(CTL.Process proc) {
		// Uses AddCI's no-op constructor, so no second delegate or process lookup is made.
		super( (Object) null);
		CTL.Env env = proc.getEnv();
		homeProc = proc;
		try {

			// Function 0 with a name ending in 'C' reaches the no-argument constructor branch of
			// AddCI.accept.
			FID fid = new FID( (short) 0, "AddRI:0C");
			Class treeClass = Class.forName("ObreLio.TypeTree");
			// The holder expects one rPointer, the reference to the object the remote side
			// creates.
			Constructor ctor = CTL.rResult.class.getConstructor(treeClass);

			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = new TypeTree(rPointer.class);
			long objID;

			objID = env.map.createObj(ctor, ctorArgs);
			IStream2 args = new IStream2();

			CTL.Comm.Communicator comm = env.comm[proc.ID()];
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			// Object ID 0 addresses the remote side's constructors rather than an existing object.
			Remote.call(comm, head, 0, fid, args, rp);

			rResult result = (rResult) env.map.getObj( (int) objID);
			if (result == null) {
				Env.log.msg(Logger.ERR,"No data was received.");
				throw new RuntimeException("No data was received.");
			}
			// wait for the remote reference to arrive
			while (!result.received(result.results() - 1)) {}
			// results()-1 is the index of the latest result slot.
			rPointer ref = (rPointer) result.ObjectValue(result.results() - 1);

			// From here on objID() and peerID() name the remote Add; if an earlier step threw, the
			// catch only logs and these IDs are not set.
			setObjID(ref.objID());
			setPeerID(ref.peerID());
			Env.log.msg(Logger.ERR, "Object created with ObjectID " + objID() + ".");
		}
		catch (Exception e) {
			Env.log.msg(Logger.ERR, "Constructor wrapper:");
			RUtil.except(e);
		}
	}

	public int add (java.lang.Integer arg0,java.lang.Integer arg1){
		// Integer.MIN_VALUE is what callers get when the call fails, since exceptions are only
		// logged.
		int res=java.lang.Integer.MIN_VALUE;
        CTL.Process proc=homeProc;
		CTL.Env env=proc.getEnv();
		try{
			if(objID()==-1)
				throw new Exception("ObjectID not set!");

			Class treeArrayClass=(new TypeTree[0]).getClass();
			Constructor ctor=CTL.rResult.class.getConstructor(treeArrayClass);
			TypeTree[] argTypes=new TypeTree[1];
			argTypes[0]=new TypeTree(int.class);
			Object[] ctorArgs=new Object[1];
			ctorArgs[0]=argTypes;
			// This local objID is the result holder's ID; objID() below is the remote Add's ID.
			long objID=env.map.createObj(ctor, ctorArgs);
			IStream2 args=new IStream2();

			args.write(arg0);
			args.write(arg1);

			Communicator comm=env.comm[proc.ID()];
			FID fid=new FID((short) 1, "");
			Header head=new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp=new rPointer(objID, env.grp.myInfo());
			// Function 1 is add in AddCI.accept, which reads arg0 and arg1 in the order written
			// here.
			Remote.call(comm, head, objID(), fid, args, rp);
			rResult result=(rResult) env.map.getObj((int) objID);

			// wait for the answer
			while (!result.received(result.results() - 1)) {}

			res=result.intValue(result.results() - 1);

			Env.log.msg(Logger.DBG2,"rResult: "+(result.results() - 1)+" used.");
			}catch(Exception e){
				Env.log.msg(Logger.ERR,"Wrapper:");
				RUtil.except(e);
			}
		return res;
	}

	/**
	 * Same request as add, but returns the holder at once; the caller must check received() before
	 * reading, and gets null if sending failed.
	 */
	public rResult add_rr (java.lang.Integer arg0,java.lang.Integer arg1){
		rResult res=null;
        CTL.Process proc=homeProc;
		CTL.Env env=proc.getEnv();
		try{
			if(objID()==-1)
				throw new Exception("ObjectID not set!");

			Class treeArrayClass=(new TypeTree[0]).getClass();
			Constructor ctor=CTL.rResult.class.getConstructor(treeArrayClass);
			TypeTree[] argTypes=new TypeTree[1];
			argTypes[0]=new TypeTree(int.class);
			Object[] ctorArgs=new Object[1];
			ctorArgs[0]=argTypes;
			long objID=env.map.createObj(ctor, ctorArgs);
			IStream2 args=new IStream2();

			args.write(arg0);
			args.write(arg1);

			Communicator comm=env.comm[proc.ID()];
			FID fid=new FID((short) 1, "");
			Header head=new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, head, objID(), fid, args, rp);
			res=(rResult) env.map.getObj((int) objID);

			}catch(Exception e){
				Env.log.msg(Logger.ERR,"rResult wrapper:");
				RUtil.except(e);
			}
		return res;
	}
	public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env) throws java.io.IOException,ClassNotFoundException,InstantiationException,IllegalAccessException,NoSuchMethodException,InvocationTargetException, CTLException {
		AddCI.accept(in, ohead, objID, fid, id, env);
	}
}
