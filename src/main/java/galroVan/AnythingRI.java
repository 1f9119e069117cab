/*
 * Remote proxy used by AnythingCI for TCP and DMN linkages. Construction sends a 'C' request with
 * object ID 0, waits for the reply and adopts the returned object and peer IDs. foo0 and foo1 then
 * send function IDs 1 and 2 to that object without waiting, because the receiving side sends no
 * answer for them. The static accept only hands requests on to AnythingCI.accept.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
*
* @ingroup    GalroVan
*   
*/
public class AnythingRI extends AnythingCI  {
	@Override
	public String getBase() {
		return "Impl.Anything";
	}
	
	public AnythingRI(CTL.Process proc)
	{
		// Skips AnythingCI's dispatching constructors, so self stays null and this object does the
		// remote work itself.
		super((Object)null);
		final Env env = proc.getEnv();
		homeProc = proc;
		try {
		    // ID 0 with a 'C'-ending name reaches the no-argument Impl.Anything constructor case
		    // in AnythingCI.accept.
		    final CTL.Types.FID fid = new CTL.Types.FID((short) 0,"galroVan::AnythingRI:0C");
			final Class argsType = Class.forName("ObreLio.TypeTree");
			final java.lang.reflect.Constructor c = CTL.rResult.class.getConstructor(argsType);
			java.lang.Object[] objs = new java.lang.Object[1];
			objs[0] = new ObreLio.TypeTree(CTL.Types.rPointer.class);
			
			// The rResult's ID is sent in rp, so the answer with the new object's rPointer lands
			// in this local holder.
			long objID = CTL.Env.map.createObj(c, objs);
			final CTL.Streams.IStream2 args = new CTL.Streams.IStream2();
			final CTL.Comm.Communicator comm = env.comm[proc.ID()];
			final CTL.Types.Header head = new CTL.Types.Header(
					0,
					CTL.Remote.RMI,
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
			// Blocks until the remote constructor has answered.
			while(!result.received(result.results()-1)){}
			CTL.Types.rPointer tmp;
			tmp = (CTL.Types.rPointer)result.ObjectValue(result.results()-1);
			// Binds this proxy to the remote instance; failures below are only logged, leaving the
			// ID unset.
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
	 * @param value 
	 */
	@Override
        public void foo0(CTL.CCompat.AnyObj value){
	    final CTL.Process proc = homeProc;
	    final CTL.Env env = proc.getEnv();
	    try{
	        if(objID() == -1) throw new Exception("ObjectID not set!");
			final Class argsType = (new ObreLio.TypeTree[0]).getClass();
			final java.lang.reflect.Constructor c = CTL.rResult.class.getConstructor(argsType);
			ObreLio.TypeTree[] argTypes = null;
				    // The type list has two entries, the argument type and Void, unlike the
				    // single-entry lists the registry proxies use.
				    argTypes = new ObreLio.TypeTree[2];
	    			argTypes[0] = new ObreLio.TypeTree(AnyObj.class);
				    argTypes[1] = new ObreLio.TypeTree(Void.class);
			java.lang.Object[] objs = new java.lang.Object[1];
			objs[0] = argTypes;
			final long objID = CTL.Env.map.createObj(c, objs);

			final CTL.Streams.IStream2 args = new CTL.Streams.IStream2();
			args.write(value);
            

			final CTL.Comm.Communicator comm = env.comm[proc.ID()];
			// Function ID 1 with a nonzero target selects foo0 in AnythingCI.accept.
			final CTL.Types.FID fid = new CTL.Types.FID((short) 1,"");
			final CTL.Types.Header head = new CTL.Types.Header(
					0,
					CTL.Remote.RMI,
					env.grp.myInfo());
			final CTL.Types.rPointer rp = new CTL.Types.rPointer(
					objID,
					env.grp.myInfo());

			// No wait follows, because the receiving foo0 case sends no answer.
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
	 * Stub
	 * @param value 
	 */
	@Override
        public void foo1(int value){
	    final CTL.Process proc = homeProc;
	    final CTL.Env env = proc.getEnv();
	    try{
	        if(objID() == -1) throw new Exception("ObjectID not set!");
			final Class argsType = (new ObreLio.TypeTree[0]).getClass();
			final java.lang.reflect.Constructor c = CTL.rResult.class.getConstructor(argsType);
			ObreLio.TypeTree[] argTypes = null;
				    argTypes = new ObreLio.TypeTree[2];
	    			argTypes[0] = new ObreLio.TypeTree(int.class);
				    argTypes[1] = new ObreLio.TypeTree(Void.class);
			java.lang.Object[] objs = new java.lang.Object[1];
			objs[0] = argTypes;
			final long objID = CTL.Env.map.createObj(c, objs);

			final CTL.Streams.IStream2 args = new CTL.Streams.IStream2();
			args.write(value);

			final CTL.Comm.Communicator comm = env.comm[proc.ID()];
			// Function ID 2 selects foo1; the int is the only argument written.
			final CTL.Types.FID fid = new CTL.Types.FID((short) 2,"");
			final CTL.Types.Header head = new CTL.Types.Header(
					0,
					CTL.Remote.RMI,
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
     * Static methods hide rather than override, so this exposes the same dispatcher under the
     * subclass name and forwards every request unchanged.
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
            
                AnythingCI.accept(in, ohead, objID, fid, id, env ) ;
            
            }

}
