/*
 * Client-side proxy plus server-side dispatcher for a registry object that is reached through the
 * CTL runtime. Each proxy call registers a local rResult in Env.map and sends a function ID and
 * serialized arguments with Remote.call. When a reply is expected, the call then spins until the
 * rResult holds its last result. The constructors run a remote constructor and adopt the returned
 * rPointer's object and peer IDs, and get and regist then address that object. The static accept
 * method is the receiving end: it decodes the same IDs and argument order, drives a
 * CTL_RegistryCTLI instance and answers to the caller's rResult.
 */
package _default;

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
import CTL.Types.rPointer;
import CTL.rResult;

import ObreLio.Refl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
*
* @ingroup    _default
*   
*/
public class CTL_Registry extends RI  {
	@Override
	public String getBase() {
		// Names the server-side class that accept instantiates for constructor requests, so proxy
		// and dispatcher stay paired.
		return "_default.CTL_RegistryCTLI";
	}
	
	/**
	 * Uses the process shared through proc(), so use() must be called first if locs.txt is not to
	 * be read.
	 */
	public CTL_Registry()
	{
		this(proc());
	}

	/**
	 * Static, so every proxy built without an explicit process talks to this same process.
	 */
	private static CTL.Process proc2 = null;

	/**
	 * Rejects a process that is not alive, so a dead process never replaces the shared one.
	 */
	public static void use(CTL.Process prc) {
		if (!prc.isAlive()) throw new RuntimeException("Process " + prc + " not running.");
		proc2 = prc;
	}

	/**
	 * Lazily builds the shared process from the first location listed in locs.txt, and only when
	 * use() has not set one.
	 */
	protected static CTL.Process proc() {
		if (proc2 == null) proc2 = new CTL.Process(Location.parseFile("locs.txt").get(0));
		return proc2;
	}
	
	/**
	 * Creates the remote object and binds this proxy to it; afterwards objID() and the peer ID
	 * identify the remote instance.
	 */
	public CTL_Registry(CTL.Process proc)
	{
		final Env env = proc.getEnv();
		homeProc = proc;
		try {
		    // Function ID 0 together with a name whose last character is 'C' selects the
		    // no-argument constructor branch in accept.
		    final CTL.Types.FID fid = new CTL.Types.FID((short) 0,"CTL_Registry:0C");
			final Class argsType = Class.forName("ObreLio.TypeTree");
			// A local rResult that expects one rPointer is registered in Env.map; its ID travels
			// in rp so the remote answer is stored there.
			final java.lang.reflect.Constructor c = CTL.rResult.class.getConstructor(argsType);
			java.lang.Object[] objs = new java.lang.Object[1];
			objs[0] = new ObreLio.TypeTree(CTL.Types.rPointer.class);
			
			long objID = CTL.Env.map.createObj(c, objs);
			final CTL.Streams.IStream2 args = new CTL.Streams.IStream2();
			final CTL.Comm.Communicator comm = env.comm[proc.ID()];
			final CTL.Types.Header head = new CTL.Types.Header(
					0,
					Remote.RMI,
					env.grp.myInfo());
			final CTL.Types.rPointer rp = new CTL.Types.rPointer(
					objID,
					env.grp.myInfo());
			// Target object ID 0 tells the receiving accept that this is a constructor request
			// rather than a method call.
			CTL.Remote.call(
					comm,
					head,
					0,
					fid,
					args,
					rp);
			CTL.rResult result = (CTL.rResult) CTL.Env.map.getObj((int)objID);
			if(result == null){
				CTL.Env.log.msg(Logger.ERR,"No data was received.");
				throw new RuntimeException("No data was received.");
			}
			// Busy-waits until the last result slot has arrived; the constructor blocks until the
			// remote side answers.
			while(!result.received(result.results()-1)){}
			CTL.Types.rPointer tmp;
			// The reply is the remote object's rPointer; copying its object and peer IDs makes
			// later get/regist calls reach that instance.
			tmp = (CTL.Types.rPointer)result.ObjectValue(result.results()-1);
			setObjID( tmp.objID());
			setPeerID( tmp.peerID());
			CTL.Env.log.msg(Logger.ERR,"Object created with ObjectID "+objID()+".");

		}
		catch(Exception e){
			// Failures are logged and swallowed, so the proxy can end up without an object ID; the
			// methods then stop at their objID() == -1 check.
			CTL.Env.log.msg(Logger.ERR,"Constructor wrapper:");
			CTL.RUtil.except(e);
		}
		
	}
        /**
         * Same as the no-argument constructor, but runs the remote one-String constructor.
         */
        public CTL_Registry(String name)
	{
		this(proc(),name);
	}
	
	public CTL_Registry(CTL.Process proc,String name)
	{
		final Env env = proc.getEnv();
		homeProc = proc;
		try {
		    // Function ID 1 with a 'C'-suffixed name selects the one-String constructor case in
		    // accept.
		    final CTL.Types.FID fid = new CTL.Types.FID((short) 1,"CTL_Registry:1C");
			final Class argsType = Class.forName("ObreLio.TypeTree");
			final java.lang.reflect.Constructor c = CTL.rResult.class.getConstructor(argsType);
			java.lang.Object[] objs = new java.lang.Object[1];
			objs[0] = new ObreLio.TypeTree(CTL.Types.rPointer.class);
			
			long objID = CTL.Env.map.createObj(c, objs);
			final CTL.Streams.IStream2 args = new CTL.Streams.IStream2();
                                // The name is the only argument; the receiving side reads it
                                // before the rPointer and the int tag.
                                args.write(name);
			final CTL.Comm.Communicator comm = env.comm[proc.ID()];
			final CTL.Types.Header head = new CTL.Types.Header(
					0,
					Remote.RMI,
					env.grp.myInfo());
			final CTL.Types.rPointer rp = new CTL.Types.rPointer(
					objID,
					env.grp.myInfo());
			CTL.Remote.call(
					comm,
					head,
					0,
					fid,
					args,
					rp);
			CTL.rResult result = (CTL.rResult) CTL.Env.map.getObj((int)objID);
			if(result == null){
				CTL.Env.log.msg(Logger.ERR,"No data was received.");
				throw new RuntimeException("No data was received.");
			}
			while(!result.received(result.results()-1)){}
			CTL.Types.rPointer tmp;
			tmp = (CTL.Types.rPointer)result.ObjectValue(result.results()-1);
			setObjID( tmp.objID());
			setPeerID( tmp.peerID());
			CTL.Env.log.msg(Logger.ERR,"Object created with ObjectID "+objID()+".");

		}
		catch(Exception e){
			CTL.Env.log.msg(Logger.ERR,"Constructor wrapper:");
			CTL.RUtil.except(e);
		}
		
	}
	
	/**
	 * Stub
	 * @param name 
	 * @param obj 
	 * @return the location received from the remote registry, or null on failure
	 */
	public Location get(String name, CTL.CCompat.AnyObj obj){
                // Stays null when anything fails, so callers must treat null as "no location".
                Location res = null;
	    final CTL.Process proc = homeProc;
	    final CTL.Env env = proc.getEnv();
	    try{
	        // Guards against calling before a constructor has bound this proxy to a remote object.
	        if(objID() == -1) throw new Exception("ObjectID not set!");
			// Builds an rResult whose type list holds a single Location, matching the one value
			// the receiving side writes back.
			final Class argsType = (new ObreLio.TypeTree[0]).getClass();
			final java.lang.reflect.Constructor c = CTL.rResult.class.getConstructor(argsType);
			ObreLio.TypeTree[] argTypes = null;
				    argTypes = new ObreLio.TypeTree[1];
	    			argTypes[0] = new ObreLio.TypeTree(Location.class);
			java.lang.Object[] objs = new java.lang.Object[1];
			objs[0] = argTypes;
			final long objID = CTL.Env.map.createObj(c, objs);

			final CTL.Streams.IStream2 args = new CTL.Streams.IStream2();
			// The order name, then obj, must match what case 1 of accept reads.
			args.write(name);
			args.write(obj);

			final CTL.Comm.Communicator comm = env.comm[proc.ID()];
			// ID 1 with a nonzero target object reaches the get case in accept; the same ID with
			// object 0 would mean the String constructor.
			final CTL.Types.FID fid = new CTL.Types.FID((short) 1,"");
			final CTL.Types.Header head = new CTL.Types.Header(
					0,
					Remote.RMI,
					env.grp.myInfo());
			final CTL.Types.rPointer rp = new CTL.Types.rPointer(
					objID,
					env.grp.myInfo());

			CTL.Remote.call(
					comm,
					head,
					objID(),
					fid,
					args,
					rp);
			CTL.rResult result = (CTL.rResult) CTL.Env.map.getObj((int)objID);

			// Blocks until the answer has arrived, then reads the last result as the returned
			// Location.
			while(!result.received(result.results()-1)){}
                        res = (Location)result.ObjectValue(result.results()-1);
			CTL.Env.log.msg(Logger.DBG2,"rResult: "+(result.results()-1)+" used.");

		}
		catch(Exception e){
			CTL.Env.log.msg(Logger.ERR,"Wrapper:");
			CTL.RUtil.except(e);
		}

		return res;
	}

	/**
	 * Stub
	 * @param name 
	 * @param obj 
	 * @return the pending result object of the remote call, or null on failure
	 */
	public rResult get_rr(String name, CTL.CCompat.AnyObj obj){
                // Same request as get, but it returns the registered rResult right away without
                // waiting. The caller must poll received(results()-1) before reading ObjectValue.
                rResult res = null;
	    final CTL.Process proc = homeProc;
	    final CTL.Env env = proc.getEnv();
	    try{
	        if(objID() == -1) throw new Exception("ObjectID not set!");
			final Class argsType = (new ObreLio.TypeTree[0]).getClass();
			final java.lang.reflect.Constructor c = CTL.rResult.class.getConstructor(argsType);
			ObreLio.TypeTree[] argTypes = null;
				    argTypes = new ObreLio.TypeTree[1];
	    			argTypes[0] = new ObreLio.TypeTree(Location.class);
			java.lang.Object[] objs = new java.lang.Object[1];
			objs[0] = argTypes;
			final long objID = CTL.Env.map.createObj(c, objs);

			final CTL.Streams.IStream2 args = new CTL.Streams.IStream2();
			args.write(name);
			args.write(obj);
			

			final CTL.Comm.Communicator comm = env.comm[proc.ID()];
			final CTL.Types.FID fid = new CTL.Types.FID((short) 1,"");
			final CTL.Types.Header head = new CTL.Types.Header(
					0,
					Remote.RMI,
					env.grp.myInfo());
			final CTL.Types.rPointer rp = new CTL.Types.rPointer(
					objID,
					env.grp.myInfo());

			CTL.Remote.call(
					comm,
					head,
					objID(),
					fid,
					args,
					rp);
                        res = (CTL.rResult) CTL.Env.map.getObj((int)objID);

		}
		catch(Exception e){
			CTL.Env.log.msg(Logger.ERR,"rResult wrapper:");
			CTL.RUtil.except(e);
		}

		return res;
	}
	
	/**
	 * Stub
	 * @param name 
	 * @param obj 
	 * @param loc 
	 */
	public void regist(String name, CTL.CCompat.AnyObj obj, Location loc){
	    // Fire-and-forget: no wait follows the call, and case 2 of accept sends no answer back.
	    final CTL.Process proc = homeProc;
	    final CTL.Env env = proc.getEnv();
	    try{
	        if(objID() == -1) throw new Exception("ObjectID not set!");
			final Class argsType = (new ObreLio.TypeTree[0]).getClass();
			final java.lang.reflect.Constructor c = CTL.rResult.class.getConstructor(argsType);
			ObreLio.TypeTree[] argTypes = null;
				    argTypes = new ObreLio.TypeTree[1];
	    			// The result holder is typed Void because regist produces no value.
	    			argTypes[0] = new ObreLio.TypeTree(Void.class);
			java.lang.Object[] objs = new java.lang.Object[1];
			objs[0] = argTypes;
			final long objID = CTL.Env.map.createObj(c, objs);

			final CTL.Streams.IStream2 args = new CTL.Streams.IStream2();
			args.write(name);
			args.write(obj);
			// The arguments are written name, obj, loc, the order in which case 2 of accept reads
			// them.
			args.write(loc);

			final CTL.Comm.Communicator comm = env.comm[proc.ID()];
			final CTL.Types.FID fid = new CTL.Types.FID((short) 2,"");
			final CTL.Types.Header head = new CTL.Types.Header(
					0,
					Remote.RMI,
					env.grp.myInfo());
			final CTL.Types.rPointer rp = new CTL.Types.rPointer(
					objID,
					env.grp.myInfo());

			CTL.Remote.call(
					comm,
					head,
					objID(),
					fid,
					args,
					rp);

		}
		catch(Exception e){
			CTL.Env.log.msg(Logger.ERR,"Wrapper:");
			CTL.RUtil.except(e);
		}

	}
        
	/**
	* Demultiplexer (stub).
	* @param in stream with serialized input parameters.
	* @param ohead received <code>Header</code> for that message.
    * @param objID Unique numerical object identifier.
    * @param fid Function ID for the desired function.
	* @param id Communicator ID at which the message was received.
	* @param env Communication environment
	*   at which the message was received.
	*/
	public static void accept(
			final OIStream in,
			final Header ohead,
			final long objID,
			final FID fid,
			final int id,
			final Env env ) 
		throws IOException,
			ClassNotFoundException,
			InstantiationException,
			IllegalAccessException,
			NoSuchMethodException,
			InvocationTargetException,
			CTLException
		{
			// Only the rPointer and tag read from the stream, plus any answer, are shared across
			// the branches below; ctor, ID and head are set per case.
			Class[] ctorParamTypes = null;
			Object[] ctorArgs;
			Constructor ctor;
			Header head = null;
			long ID = 0;
			int tag = 0;
			IStream2 args = null;
			rPointer rp = null;
			OOStream out = null;
			env.comm[0].pid().host();
			env.comm[0].pid().port();
			Env.log.msg(Logger.DBG2, ohead + " "+ objID);

			// Object ID 0 marks a request that has no target instance yet: constructors ('C') and
			// static methods ('S').
			if ( objID == 0 ) {
				// The last character of the function name picks the kind; for example
				// "CTL_Registry:1C" yields 'C'.
				char type = fid.name().charAt( fid.name().length() - 1);
				Env.log.msg( Logger.DBG2, new Integer( type ).toString() );
				Env.log.msg( Logger.DBG2, fid.toString() );
				switch( type ) {
					case 'C':	switch ( fid.ID() ) { 
								case 0: ctorArgs = null;
                                                                        // Constructor requests carry, in this order, the
                                                                        // constructor arguments, the caller's rPointer and
                                                                        // the reply tag.
                                                                        rp = in.serialRead(rPointer.class);
                                                                        Env.log.msg(Logger.DBG, ""+rp);
                                                                        tag = in.readInt();
									ctorParamTypes = null;
									
									// With null parameter types, getDeclaredConstructor finds the
									// no-argument constructor.
									ctor = CTL_RegistryCTLI.class.getDeclaredConstructor(ctorParamTypes);
									// The new instance is registered in Env.map; its ID is what
									// later method requests pass as objID.
									ID = Env.map.createObj(ctor, ctorArgs);
									args = new IStream2();
                                                                        // Replies with a pointer to the new object on this
                                                                        // peer; the proxy copies its object and peer IDs.
                                                                        args.write(new rPointer(ID, env.grp.myInfo()));
									head = new Header(
											0, 
											tag,
											env.grp.myInfo());
									
									// The answer goes to rp.objID(), the caller's rResult, under
									// the request's tag, so the waiting proxy constructor picks it
									// up.
									Remote.answer(
											env.comm[id],
											head,
											rp.objID(),
											new Except(), 
											args);
									break;
                                       				case 1: ctorArgs = new Object[1];
									// The String argument comes before the rPointer, matching the
									// write order of the one-String proxy constructor.
									ctorArgs[0] = in.readString();
                                                                        rp = in.serialRead(rPointer.class);
                                                                        Env.log.msg(Logger.DBG, ""+rp);
                                                                        tag = in.readInt();
									ctorParamTypes = new Class[1];
									ctorParamTypes[0] = Refl.getClass("String");									
									ctor = CTL_RegistryCTLI.class.getDeclaredConstructor(ctorParamTypes);
									ID = Env.map.createObj(ctor, ctorArgs);
									args = new IStream2();
                                                                        args.write(new rPointer(ID, env.grp.myInfo()));
									head = new Header(
											0, 
											tag,
											env.grp.myInfo());
									
									Remote.answer(
											env.comm[id],
											head,
											rp.objID(),
											new Except(), 
											args);
									break;
                                                                        
								default:
									break;
							} 
							break;
					case 'S':	switch ( fid.ID() ) {
								case 0:
									// TODO put serializable methods
									break;
								default:
									break;
							}
							break;
					default:
				}
			} else {
				Env.log.msg(Logger.DBG2, fid.toString());
				switch ( fid.ID() ) {
					// Method IDs apply only when objID is nonzero, so ID 1 means get here, not the
					// String constructor.
					case 0:	{
								// TODO: put stub.
                                int value = in.readInt();

								Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: "+value+")");
								
							}
							break;
					case 1:	{
                                                                AnyObj obj;
                                                                String name;
                                                                name = in.readString();
                                                                obj = in.serialRead(AnyObj.class);
                                                                // After the name and the AnyObj come the caller's
                                                                // rPointer and the tag, the layout produced by the
                                                                // get proxy.
                                                                rp = in.serialRead(rPointer.class);
                                                                
                                                                tag = in.readInt();
                                                                // The target is looked up with objID narrowed to
                                                                // int, the same key form the proxy uses for its
                                                                // rResult.
                                                                CTL_RegistryCTLI target = 
									(CTL_RegistryCTLI)Env.map.getObj((int)objID);
                                                                Location res = target.get(name,obj);
                                                                Env.log.msg(Logger.DBG, "Method get was called with "+
									"arguments arg0 = "+
									name+"," +
									" arg1 = "+
									obj+"," +
									" and result "+
									res+".");
                                                                
                                                                args = new IStream2();
								
                                                                // The single Location written here is what the
                                                                // proxy's get reads as its last result, after it was
                                                                // typed as one Location.
                                                                args.write(res);
                                                                
                                                                
								head = new Header(
										0, 
										tag,
										env.grp.myInfo());
                                                                Remote.answer(
										env.comm[id],
										head,
										rp.objID(),
										new Except(), 
										args);
							}
							break;
					case 2:	{
								AnyObj obj;
								Location loc;
								
								String name;
								name = in.readString();
								obj = in.serialRead(AnyObj.class);
								loc = in.serialRead(Location.class);
								rp = in.serialRead(rPointer.class);
                                
								tag = in.readInt();
                                CTL_RegistryCTLI target = 
									(CTL_RegistryCTLI)Env.map.getObj((int)objID);
								// No answer follows, which is why the regist proxy does not wait.
								target.regist(name,obj,loc);
								Env.log.msg(Logger.DBG, "Method regist was called with "+
									"arguments arg0 = "+
									name+"," +
									" arg1 = "+
									obj+"," +
									" arg2 = "+
									loc+"," +
									".");
								
								
							}
							break;
					default:
				}
			}
		// The tag stays 0 for branches that read none, such as case 0 or unknown IDs.
		Env.log.msg(Logger.DBG2, "Message Tag: "+ tag );
	}

}
