/*
 * Proxy and dispatcher for locator objects of type CTL_LocatorCTLI. On the client side, each
 * constructor asks a remote process to build such an object and binds this proxy to the returned
 * reference. moo, get and get_rr then send requests to that object, and AddCI.proc() uses get to
 * find the location serving a class. On the server side, accept reads each request and creates or
 * looks up the CTL_LocatorCTLI in env.map. For constructors and get, it writes the result back to
 * the caller's result holder. Function IDs sent by the proxy and those matched in accept must
 * agree.
 */
package _default;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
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

import ObreLio.Refl;
import ObreLio.TypeTree;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CTL_Locator extends CTL.RI{
	public String getBase(){return "_default.CTL_LocatorCTLI";}

	public CTL_Locator(){
        this(proc());
        }
	/**
	 * Process used by the constructors that take no process argument; set by use() or, lazily,
	 * from locs.txt.
	 */
	private static CTL.Process proc2=null;
	public static void use(CTL.Process prc){ if(!prc.isAlive()) throw new RuntimeException("Process "+prc+" not running."); proc2=prc; }
	/**
	 * Only the first location in the file is used.
	 */
	protected static CTL.Process proc(){ if(proc2==null) proc2=new CTL.Process(Location.parseFile("locs.txt").get(0)); return proc2; }

	/**
	 * Sends constructor function 0 to object 0 and waits for the rPointer to the new remote
	 * object; failures are only logged and leave the IDs unset.
	 */
	public CTL_Locator(CTL.Process proc){
		CTL.Env env=proc.getEnv();
		homeProc=proc;
		try{
			FID fid = new FID((short)0,"CTL_Locator:0C");
			Class treeClass=Class.forName("ObreLio.TypeTree"); Constructor ctor = rResult.class.getConstructor(treeClass);
			Object[] ctorArgs=new Object[1]; ctorArgs[0]=new TypeTree(rPointer.class); long objID;
			objID = env.map.createObj(ctor,ctorArgs);
			IStream2 args = new IStream2();

			CTL.Comm.Communicator comm = env.comm[proc.ID()];
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp = new rPointer(objID,env.grp.myInfo());
			// rp carries the holder's ID so the answer can be routed into it.
			Remote.call(comm, head, 0, fid, args,rp);

			rResult result=(rResult)env.map.getObj((int)objID);
			if(result==null){
				CTL.Env.log.msg(Logger.ERR,"No data was received.");
				throw new RuntimeException("No data was received.");
				}
			// wait for the remote reference to arrive
			while(!result.received(result.results()-1));
			// results()-1 is the index of the latest result slot.
			rPointer ref=(rPointer)result.ObjectValue(result.results()-1);
			setObjID(ref.objID());
			setPeerID(ref.peerID());
			CTL.Env.log.msg(Logger.ERR,"Object created with ObjectID "+objID()+".");
		}catch(Exception e){CTL.Env.log.msg(Logger.ERR,"Constructor wrapper:");CTL.RUtil.except(e);}
	}
	public CTL_Locator(java.lang.String arg0){
        this(proc(),arg0);
        }

	/**
	 * Like the no-argument constructor, but sends function 1 with the string, which accept passes
	 * to the String constructor of CTL_LocatorCTLI.
	 */
	public CTL_Locator(CTL.Process proc,java.lang.String arg0){
		CTL.Env env=proc.getEnv();
		homeProc=proc;
		try{
			// The name ends in 'C' and the ID is 1, matching the one-argument constructor branch
			// in accept.
			FID fid = new FID((short)1,"CTL_Locator:1C");
			Class treeClass=Class.forName("ObreLio.TypeTree"); Constructor ctor = rResult.class.getConstructor(treeClass);
			Object[] ctorArgs=new Object[1]; ctorArgs[0]=new TypeTree(rPointer.class); long objID;
			objID = env.map.createObj(ctor,ctorArgs);
			IStream2 args = new IStream2();
			args.write(arg0);

			CTL.Comm.Communicator comm = env.comm[proc.ID()];
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp = new rPointer(objID,env.grp.myInfo());
			Remote.call(comm, head, 0, fid, args,rp);

			rResult result=(rResult)env.map.getObj((int)objID);
			if(result==null){
				CTL.Env.log.msg(Logger.ERR,"No data was received.");
				throw new RuntimeException("No data was received.");
				}
			// wait for the remote reference to arrive
			while(!result.received(result.results()-1));
			rPointer ref=(rPointer)result.ObjectValue(result.results()-1);
			setObjID(ref.objID());
			setPeerID(ref.peerID());
			CTL.Env.log.msg(Logger.ERR,"Object created with ObjectID "+objID()+".");
		}catch(Exception e){CTL.Env.log.msg(Logger.ERR,"Constructor wrapper:");CTL.RUtil.except(e);}
	}
	/**
	 * Sends function 1 with one integer and returns without waiting; the holder is typed Void, and
	 * accept sends no answer for moo.
	 */
	public void moo (java.lang.Integer arg0){
        CTL.Process proc=homeProc;
		CTL.Env env=proc.getEnv();
		try{
			if(objID()==-1)
				throw new Exception("ObjectID not set!");

			Class treeArrayClass=(new TypeTree[0]).getClass(); Constructor ctor=rResult.class.getConstructor(treeArrayClass);
			TypeTree[] argTypes=new TypeTree[1]; argTypes[0]=new TypeTree(Void.class);
			Object[] ctorArgs=new Object[1]; ctorArgs[0]=argTypes; long objID;
			objID = env.map.createObj(ctor,ctorArgs);
			IStream2 args = new IStream2();

			args.write(arg0);

			CTL.Comm.Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short)1,"");
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp = new rPointer(objID,env.grp.myInfo());
			// objID() is the remote locator; the local objID names only the holder.
			Remote.call(comm, head, objID(), fid, args,rp);
			}catch(Exception e){CTL.Env.log.msg(Logger.ERR,"Wrapper:");CTL.RUtil.except(e);}
	}
	/**
	 * Sends function 2 with a name and an AnyObj, waits for the answer and returns the Location.
	 * Returns null if the proxy is unbound or the call fails.
	 */
	public Location get (java.lang.String arg0,AnyObj arg1){
        CTL.Types.Location res=null;
        CTL.Process proc=homeProc;
		CTL.Env env=proc.getEnv();
		try{
			if(objID()==-1)
				throw new Exception("ObjectID not set!");

			Class treeArrayClass=(new TypeTree[0]).getClass(); Constructor ctor=rResult.class.getConstructor(treeArrayClass);
			TypeTree[] argTypes=new TypeTree[1]; argTypes[0]=new TypeTree(Location.class);
			Object[] ctorArgs=new Object[1]; ctorArgs[0]=argTypes; long objID;
			objID = env.map.createObj(ctor,ctorArgs);
			IStream2 args = new IStream2();

			args.write(arg0);
			args.write(arg1);

			CTL.Comm.Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short)2,"");
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp = new rPointer(objID,env.grp.myInfo());
			Remote.call(comm, head, objID(), fid, args,rp);
			rResult result=(rResult)env.map.getObj((int)objID);
			// wait for the answer
			while(!result.received(result.results()-1));
			res=(CTL.Types.Location)result.ObjectValue(result.results()-1);
			Env.log.msg(Logger.DBG2,"rResult: "+(result.results()-1)+" used.");
		}catch(Exception e){CTL.Env.log.msg(Logger.ERR,"Wrapper:");CTL.RUtil.except(e);}
		return res;
	}
	/**
	 * Same request as get, but returns the holder at once; the caller checks received() before
	 * reading, and gets null if sending failed.
	 */
	public CTL.rResult get_rr (java.lang.String arg0,AnyObj arg1){
        CTL.rResult res=null;
        CTL.Process proc=homeProc;
		CTL.Env env=proc.getEnv();
		try{
			if(objID()==-1)
				throw new Exception("ObjectID not set!");

			Class treeArrayClass=(new TypeTree[0]).getClass(); Constructor ctor=rResult.class.getConstructor(treeArrayClass);
			TypeTree[] argTypes=new TypeTree[1]; argTypes[0]=new TypeTree(Location.class);
			Object[] ctorArgs=new Object[1]; ctorArgs[0]=argTypes; long objID;
			objID = env.map.createObj(ctor,ctorArgs);
			IStream2 args = new IStream2();

			args.write(arg0);
			args.write(arg1);

			CTL.Comm.Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short)2,"");
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer rp = new rPointer(objID,env.grp.myInfo());
			Remote.call(comm, head, objID(), fid, args,rp);
			res=(CTL.rResult)env.map.getObj((int)objID);
			}catch(Exception e){CTL.Env.log.msg(Logger.ERR,"rResult wrapper:");CTL.RUtil.except(e);}
		return res;
	}

/**
 * objID 0 with a name ending in 'C' selects a constructor by fid.ID(); any other objID selects a
 * method on the object stored under that ID. Each branch reads the proxy's arguments in the order
 * written, then the reply pointer and tag.
 */
public static void accept(OIStream in,Header ohead,long objID, FID fid,int id,Env env) throws java.io.IOException,ClassNotFoundException,InstantiationException,IllegalAccessException,NoSuchMethodException,InvocationTargetException,CTLException{

		Class[] paramTypes=null;
		CTL.Types.Header head=null;

		long ID=0; int tag=0; IStream2 args=null; rPointer rp=null; OOStream out=null;

		env.comm[0].pid().host();env.comm[0].pid().port();
		CTL.Env.log.msg(Logger.DBG2, ohead+" "+objID);
		// object ID 0 addresses constructors and static methods
		if (objID == 0) {
		// For example "CTL_Locator:1C" ends in 'C', so its ID 1 picks the String constructor
		// below.
		char c=fid.name().charAt(fid.name().length()-1);
		CTL.Env.log.msg(Logger.DBG2,new Integer(c).toString());
		CTL.Env.log.msg(Logger.DBG2,fid.toString());
		switch (c) {
			case 'C':{
				switch (fid.ID()) {
					case 0:{
						Object[] ctorArgs=null;
							rp=in.serialRead(rPointer.class);
							CTL.Env.log.msg(Logger.DBG,""+rp);
						tag=in.readInt();
						paramTypes=null;
						// A null type array selects the no-argument constructor.
						Constructor ctor=CTL_LocatorCTLI.class.getDeclaredConstructor(paramTypes);
						ID=env.map.createObj(ctor,ctorArgs);
						args=new IStream2();
						args.write(new rPointer(ID,env.grp.myInfo()));
						head=new Header(0,tag, env.grp.myInfo());
						// The answer goes to the caller's holder rp.objID() under the caller's tag
						// and carries an rPointer to the new object in this process.
						Remote.answer(env.comm[id], head, rp.objID(),new Except(),args);
						break;}
					case 1:{
						Object[] ctorArgs=new Object[1];
							ctorArgs[0]=in.readString();
							rp=in.serialRead(rPointer.class);
							CTL.Env.log.msg(Logger.DBG,""+rp);
						tag=in.readInt();
						paramTypes=new Class[1];
						paramTypes[0]=Refl.getClass("String");
						// The parameter types must match a declared constructor exactly, or
						// getDeclaredConstructor throws NoSuchMethodException.
						Constructor ctor=CTL_LocatorCTLI.class.getDeclaredConstructor(paramTypes);
						ID=env.map.createObj(ctor,ctorArgs);
						args=new IStream2();
						args.write(new rPointer(ID,env.grp.myInfo()));
						head=new Header(0,tag, env.grp.myInfo());
						Remote.answer(env.comm[id], head, rp.objID(),new Except(),args);
						break;}
					}
				break;}
			case 'S':{
				switch (fid.ID()) {
					}
				break;}
		}
		}else {
			CTL.Env.log.msg(Logger.DBG2, fid.toString());
		switch (fid.ID()) {
			// Function 0 on an existing object reads one int and only logs it; no answer is sent.
			case 0:{
					int arg0=in.readInt();
				CTL.Env.log.msg(Logger.ERR,"STUB: RI.putRefCount() (Value: "+arg0+")");
				break;}
			case 1:{
					Integer arg0=in.readInt();
					rp=in.serialRead(rPointer.class);
					tag=in.readInt();
					CTL_LocatorCTLI target=(CTL_LocatorCTLI) env.map.getObj((int)objID);
					// rp and tag are read, but no reply is sent for moo.
					target.moo(arg0);
					CTL.Env.log.msg(Logger.DBG,"Method moo was called with arguments arg0 = "+arg0+","+".");
				break;}
			case 2:{
					String arg0=in.readString();
					AnyObj arg1=in.serialRead(AnyObj.class);
					rp=in.serialRead(rPointer.class);
					tag=in.readInt();
					CTL_LocatorCTLI target=(CTL_LocatorCTLI) env.map.getObj((int)objID);
					CTL.Types.Location result=target.get(arg0,arg1);
					CTL.Env.log.msg(Logger.DBG,"Method get was called with arguments arg0 = "+arg0+","+" arg1 = "+arg1+","+" and result "+result+".");
					args=new IStream2();

					// The Location from get, possibly null, is the only value in the reply.
					args.write(result);
					head=new Header(0, tag, env.grp.myInfo());
					Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
				break;}
		}
		}
		// tag stays 0 for requests that carry none, such as function 0.
		CTL.Env.log.msg(Logger.DBG2,"Message Tag: "+tag);

	}
}
