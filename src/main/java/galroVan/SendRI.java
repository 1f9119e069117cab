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

import ObreLio.Refl;
import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Client-side proxy for a remote "Send" object. Each typed send or send_rr makes one remote call,
 * and the FID number picks the remote overload: short 1, boolean 2, byte 3, char 4, double 5,
 * float 6, int 7, long 8, and 0 for the constructor. A send and its send_rr for the same type must
 * keep the same number.
 */
public class SendRI extends SendCI {

	public String getBase(){
		return "Impl.Send";
	}

	/**
	 * Creates the remote instance on proc_, blocks until its rPointer comes back, then takes on
	 * that pointer's object and peer IDs. Any exception is logged and swallowed, so the instance
	 * can exist without an ID; the -1 checks in the send methods cover that case.
	 */
	public SendRI(CTL.Process proc_){
		// The cast selects the superclass constructor that takes an Object.
		super((Object)null);
		Env env				= proc_.getEnv();
		homeProc = proc_;

		try{
			// FID 0 with this name addresses the remote constructor rather than a method.
			FID fid					= new FID((short)0, "galroVan::SendRI:0C");
			Class		<?> parTypes= Class.forName("ObreLio.TypeTree");
			// Looks up rResult(TypeTree); if rResult has no such public constructor,
			// NoSuchMethodException is thrown and logged below.
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			Object[]	args		= new Object[1];

			// One result slot, typed rPointer, to receive the reference to the new remote object.
			args[0]					= new TypeTree(rPointer.class);

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			// Requests go over the communicator indexed by the home process ID.
			Communicator	comm	= env.comm[proc_.ID()];
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			// Tells the remote side to deliver results into the local rResult with ID objID at
			// this process.
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			// Target object ID 0 is passed because no remote instance exists yet.
			Remote.call(comm, header, 0, fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			// Without a local rResult there is nothing to wait on; the exception is caught below
			// and only logged.
			if(rr==null){
				Env.log.msg(Logger.ERR, "No data was received.");
				throw new RuntimeException("No data was received.");
			}//fi

			while(!rr.received(rr.results()-1));

			// The last slot holds the pointer; its IDs name the remote object, not the local
			// rResult.
			rPointer	ptr			= (rPointer)rr.ObjectValue(rr.results()-1);

			//Set values of this instance.
			setObjID(ptr.objID());
			// Both IDs must be set before any send call, since every send reads objID() and
			// targets it.
			setPeerID(ptr.peerID());

			// objID() here is the remote ID just set, not the local rResult's objID.
			Env.log.msg(Logger.ERR, "Object created with ObjectID "+objID()+".");
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Constructor wrapper:");
			RUtil.except(e);
		}//yrt
	}//Constructor

	/**
	 * Sends y with FID 1 and blocks until the short[] return value arrives. Returns null if the ID
	 * is unset or any step throws; errors are logged, not rethrown.
	 */
	public short[] send(short[] y){
		short[]		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			// -1 marks an unset ID; the call is refused and null is returned.
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			// This is TypeTree[].class, which selects the rResult constructor taking an array of
			// slot types.
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new short[0]).getClass());
			// Slot 0 receives the non-const argument and slot 1 the return value, so results()-1
			// below is the return slot.
			pt[1]					= new TypeTree((new short[0]).getClass());
			args					= new Object[1];
			// pt is the single element of args, matching the one TypeTree[] parameter of cons.
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);

			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)1, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			// The local objID names the rResult that collects results; objID() is the remote
			// instance being called. Swapping them sends the call to the wrong object.
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			while(!rr.received(rr.results()-1));

			// Only the return slot is handed back; Refl converts it from the stored Object.
			res						= Refl.shortArray(rr.ObjectValue(rr.results()-1));

			//RR FINISHED
			Env.log.msg(Logger.DBG2, "rResult: "+(rr.results()-1)+" used.");
			// Slot 0 is only logged; y itself is not updated from it.
			Env.log.msg(Logger.DBG, "non-const arg 0 is "+rr.ObjectValue(0));
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}//yrt

		// null here means the call was refused or failed.
		return res;
	}//send

	/**
	 * Same request as send(short[]) with FID 1, but returns the rResult without waiting. The
	 * caller must check received(results()-1) before reading ObjectValue(results()-1); null means
	 * the call was refused or failed.
	 */
	public rResult send_rr(short[] y){
		rResult		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new short[0]).getClass());
			pt[1]					= new TypeTree((new short[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);
	
			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)1, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and return it.
			res						= (rResult)Env.map.getObj((int)objID);
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}// send_rr

	/**
	 * As send(short[]), for boolean[] with FID 2.
	 */
	public boolean[] send(boolean[] y){
		boolean[]	res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new boolean[0]).getClass());
			pt[1]					= new TypeTree((new boolean[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);

			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)2, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			while(!rr.received(rr.results()-1));

			res						= Refl.booleanArray(rr.ObjectValue(rr.results()-1));

			//RR FINISHED
			Env.log.msg(Logger.DBG2, "rResult: "+(rr.results()-1)+" used.");
			Env.log.msg(Logger.DBG, "non-const arg 0 is "+rr.ObjectValue(0));
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}//send

	/**
	 * As send_rr(short[]), for boolean[] with FID 2; returns without waiting.
	 */
	public rResult send_rr(boolean[] y){
		rResult		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new boolean[0]).getClass());
			pt[1]					= new TypeTree((new boolean[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);
	
			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)2, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and return it.
			res						= (rResult)Env.map.getObj((int)objID);
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}// send_rr

	/**
	 * As send(short[]), for byte[] with FID 3.
	 */
	public byte[] send(byte[] y){
		byte[]		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new byte[0]).getClass());
			pt[1]					= new TypeTree((new byte[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);

			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)3, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			while(!rr.received(rr.results()-1));

			res						= Refl.byteArray(rr.ObjectValue(rr.results()-1));

			//RR FINISHED
			Env.log.msg(Logger.DBG2, "rResult: "+(rr.results()-1)+" used.");
			Env.log.msg(Logger.DBG, "non-const arg 0 is "+rr.ObjectValue(0));
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}//send

	/**
	 * As send_rr(short[]), for byte[] with FID 3; returns without waiting.
	 */
	public rResult send_rr(byte[] y){
		rResult		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new byte[0]).getClass());
			pt[1]					= new TypeTree((new byte[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);
	
			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)3, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and return it.
			res						= (rResult)Env.map.getObj((int)objID);
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}// send_rr

	/**
	 * As send(short[]), for char[] with FID 4.
	 */
	public char[] send(char[] y){
		char[]		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new char[0]).getClass());
			pt[1]					= new TypeTree((new char[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);

			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)4, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			while(!rr.received(rr.results()-1));

			res						= Refl.charArray(rr.ObjectValue(rr.results()-1));

			//RR FINISHED
			Env.log.msg(Logger.DBG2, "rResult: "+(rr.results()-1)+" used.");
			Env.log.msg(Logger.DBG, "non-const arg 0 is "+rr.ObjectValue(0));
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}//send

	/**
	 * As send_rr(short[]), for char[] with FID 4; returns without waiting.
	 */
	public rResult send_rr(char[] y){
		rResult		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new char[0]).getClass());
			pt[1]					= new TypeTree((new char[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);
	
			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)4, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and return it.
			res						= (rResult)Env.map.getObj((int)objID);
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}// send_rr

	/**
	 * As send(short[]), for double[] with FID 5.
	 */
	public double[] send(double[] y){
		double[]	res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new double[0]).getClass());
			pt[1]					= new TypeTree((new double[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);

			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)5, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			while(!rr.received(rr.results()-1));

			res						= Refl.doubleArray(rr.ObjectValue(rr.results()-1));

			//RR FINISHED
			Env.log.msg(Logger.DBG2, "rResult: "+(rr.results()-1)+" used.");
			Env.log.msg(Logger.DBG, "non-const arg 0 is "+rr.ObjectValue(0));
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}//send

	/**
	 * As send_rr(short[]), for double[] with FID 5; returns without waiting.
	 */
	public rResult send_rr(double[] y){
		rResult		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new double[0]).getClass());
			pt[1]					= new TypeTree((new double[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);
	
			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)5, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and return it.
			res						= (rResult)Env.map.getObj((int)objID);
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}// send_rr

	/**
	 * As send(short[]), for float[] with FID 6.
	 */
	public float[] send(float[] y){
		float[]		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new float[0]).getClass());
			pt[1]					= new TypeTree((new float[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);

			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)6, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			while(!rr.received(rr.results()-1));

			res						= Refl.floatArray(rr.ObjectValue(rr.results()-1));

			//RR FINISHED
			Env.log.msg(Logger.DBG2, "rResult: "+(rr.results()-1)+" used.");
			Env.log.msg(Logger.DBG, "non-const arg 0 is "+rr.ObjectValue(0));
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}//send

	/**
	 * As send_rr(short[]), for float[] with FID 6; returns without waiting.
	 */
	public rResult send_rr(float[] y){
		rResult		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new float[0]).getClass());
			pt[1]					= new TypeTree((new float[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);
	
			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)6, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and return it.
			res						= (rResult)Env.map.getObj((int)objID);
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}// send_rr

	/**
	 * As send(short[]), for int[] with FID 7.
	 */
	public int[] send(int[] y){
		int[]		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new int[0]).getClass());
			pt[1]					= new TypeTree((new int[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);

			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)7, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			while(!rr.received(rr.results()-1));

			res						= Refl.intArray(rr.ObjectValue(rr.results()-1));

			//RR FINISHED
			Env.log.msg(Logger.DBG2, "rResult: "+(rr.results()-1)+" used.");
			Env.log.msg(Logger.DBG, "non-const arg 0 is "+rr.ObjectValue(0));
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}//send

	/**
	 * As send_rr(short[]), for int[] with FID 7; returns without waiting.
	 */
	public rResult send_rr(int[] y){
		rResult		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new int[0]).getClass());
			pt[1]					= new TypeTree((new int[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);
	
			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)7, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and return it.
			res						= (rResult)Env.map.getObj((int)objID);
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}// send_rr

	/**
	 * As send(short[]), for long[] with FID 8.
	 */
	public long[] send(long[] y){
		long[]		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new long[0]).getClass());
			pt[1]					= new TypeTree((new long[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);

			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)8, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and wait.
			rResult		rr			= (rResult)Env.map.getObj((int)objID);

			while(!rr.received(rr.results()-1));

			res						= Refl.longArray(rr.ObjectValue(rr.results()-1));

			//RR FINISHED
			Env.log.msg(Logger.DBG2, "rResult: "+(rr.results()-1)+" used.");
			Env.log.msg(Logger.DBG, "non-const arg 0 is "+rr.ObjectValue(0));
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}//send

	/**
	 * As send_rr(short[]), for long[] with FID 8; returns without waiting.
	 */
	public rResult send_rr(long[] y){
		rResult		res			= null;
		CTL.Process	proc		= homeProc;
		Env			env			= proc.getEnv();

		try{
			if(objID()==-1){throw new Exception("ObjectID not set!");}
			Class		<?> parTypes= (new TypeTree[0]).getClass();
			Constructor	<?> cons	= rResult.class.getConstructor(parTypes);
			TypeTree[]	pt			= new TypeTree[2];
			Object[]	args;

			//First field is non-const field. Second is return value.
			pt[0]					= new TypeTree((new long[0]).getClass());
			pt[1]					= new TypeTree((new long[0]).getClass());
			args					= new Object[1];
			args[0]					= pt;

			//Create remote rResult object.
			long objID				= Env.map.createObj(cons, args);

			//Read parameters and send request.
			IStream2	params		= new IStream2();
			params.write(y);
	
			Communicator	comm	= env.comm[proc.ID()];
			FID			fid			= new FID((short)8, "");
			Header		header		= new Header(0, Remote.RMI, env.grp.myInfo());
			rPointer	rptr		=new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, header, objID(), fid, params, rptr);

			//Find the local rResult object and return it.
			res						= (rResult)Env.map.getObj((int)objID);
		}catch(Exception e){
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}//yrt

		return res;
	}// send_rr

	/**
	 * Incoming calls for this type are handled entirely by SendCI.accept; all arguments are passed
	 * through unchanged.
	 */
	static public void accept(
		OIStream	in,
		Header		ohead,
		long		objID,
		FID			fid,
		int			id,
		Env			env
	)throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException, NoSuchMethodException, InvocationTargetException,
			CTLException{
		SendCI.accept(in, ohead, objID, fid, id, env);
	}//accept
}//class SendRI
