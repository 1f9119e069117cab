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

import Impl.Types.TripleDash;

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

/**
 * Client side: each call goes to the remote EvCalc through homeProc, and its answer is filled into
 * a fresh rResult registered in Env.map.
 */
public class EvCalcRI extends EvCalcCI {
    @Override
    public String getBase() { return "Impl.EvCalc"; }

	/**
	 * Creates the remote object through the constructor branch of EvCalcCI.accept (objID 0, FID ID
	 * 0, name ending in 'C') and keeps its object and peer IDs. Failures are logged and not
	 * rethrown, so the instance can exist with those IDs unset.
	 */
	public EvCalcRI(CTL.Process proc) {
		// Skips EvCalcCI's linkage switch, which would build another EvCalcRI.
		super((Object) null);

		Env env = proc.getEnv();
		homeProc = proc;
		try {
			
			FID fid = new FID((short) 0, "galroVan::EvCalcRI:0C");
			
			Class moongoo = Class.forName("ObreLio.TypeTree");
			Constructor c = rResult.class.getConstructor(moongoo);
			
			
			Object[] objs = new Object[1];
			// One rPointer slot, matching the single pointer accept sends back.
			objs[0] = new TypeTree(rPointer.class);
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, objs);
			
			// Arguments
			IStream2 args = new IStream2();
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			// Target objID 0 routes the request to the static section of accept.
			Remote.call(comm, head, 0, fid, args, rp);
			

			// Get result
			
			// Grab data processed (Filled) with same ID as result.
			rResult result = (rResult)Env.map.getObj((int)objID);
			// A missing result object throws, and the catch below only logs it.
			if (result != null) {
				// Block the current read on the given resource index
				// (until next Filled set).
				while (!result.received(result.results() - 1)) { }
			} else {
				env.log.msg(Logger.ERR, "No data was received.");
				throw new RuntimeException("No data was received.");
			}
			// The pointer names the new remote object; every later call is addressed to it.
			rPointer tmp = (rPointer)result.ObjectValue(result.results() - 1);

			setObjID(tmp.objID());
			setPeerID(tmp.peerID());	

			env.log.msg(Logger.ERR, "Object created with ObjectID " + objID() + ".");
		} catch (Exception e) {
          env.log.msg(Logger.ERR, "Constructor wrapper:");
          RUtil.except(e);
		}
	}

	/**
	 * Blocking call with FID 1. Errors are logged, not passed on, and Integer.MIN_VALUE is
	 * returned in their place.
	 */
	@Override
	public int barfoo(int bar, int foo) {
		int res = Integer.MIN_VALUE;

		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// Verifications
			if (objID() == -1) {
				throw new java.lang.Exception("ObjectID not set!");
			}
			
			// Server (Remote Callee) Result (Object)
			Class argsClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(argsClass);
			
			
			// Slots in the order accept case 1 writes them: bar, foo, then the int result, so the
			// result is slot 2, the last.
			TypeTree[] argTypes = new TypeTree[3];
			argTypes[0] = new TypeTree(int.class);
			argTypes[1] = new TypeTree(int.class);
			argTypes[2] = new TypeTree(int.class);
			
			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = argTypes;
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, ctorArgs);
			
			// Arguments
			IStream2 args = new IStream2();
			// Only the arguments go into args; rp is passed to Remote.call separately.
			args.write(bar);
			args.write(foo);
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			// The ID must equal the case number in EvCalcCI.accept. The name is never read there,
			// because objID() is nonzero.
			FID fid = new FID((short) 1, "");
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			// The local objID is the reply slot, while objID() is the remote object the call goes
			// to.
			Remote.call(comm, head, objID(), fid, args, rp);
			
			///////////////////// Getting and return Actual Result /////////////////////

			// Grab data processed (Filled) with same ID as result.
			rResult result = (rResult)Env.map.getObj((int)objID);
			
			// Block the current read on the given resource index
			// (until next Filled set).
			while (!result.received(result.results() - 1)) { }
			// The loop above spins with no timeout until the last slot is received; only then is
			// the result read from it.
			res = result.intValue(result.results() - 1);
			env.log.msg(Logger.DBG2, "rResult: " + (result.results() - 1) + " used.");
			
			// Slots 0 and 1 hold the arguments echoed back by accept.
			env.log.msg(Logger.DBG, "non-const arg 0 is " + result.intValue(0));
			env.log.msg(Logger.DBG, "non-const arg 1 is " + result.intValue(1));
			
        } catch (java.lang.Exception e) {
          env.log.msg(Logger.ERR, "Wrapper:");
          RUtil.except(e);
		}
		return res;
	}

	/**
	 * Sends the same request as barfoo but returns the rResult at once without waiting. The caller
	 * must check received() before reading, and gets null if sending failed.
	 */
	@Override
	public rResult barfoo_rr(int bar, int foo) {  // RR - ReturnResult
		rResult res = null;
		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// Verifications
			if (objID() == -1) {
				throw new java.lang.Exception("ObjectID not set!");
			}
			
			// Server (Remote Callee) Result (Object)
			Class argsClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(argsClass);
			
			
			TypeTree[] argTypes = new TypeTree[3];
			argTypes[0] = new TypeTree(int.class);
			argTypes[1] = new TypeTree(int.class);
			argTypes[2] = new TypeTree(int.class);
			
			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = argTypes;
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, ctorArgs);
			
			// Arguments
			IStream2 args = new IStream2();
			args.write(bar);
			args.write(foo);
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short) 1, "");
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			Remote.call(comm, head, objID(), fid, args, rp);
			
			res = (rResult)Env.map.getObj((int)objID);
			
        } catch (java.lang.Exception e) {
          env.log.msg(Logger.ERR, "rResult wrapper:");
          RUtil.except(e);
		}
		return res;
	}

	/**
	 * FID 2. Slot 0 echoes the TripleDash and slot 1 holds the double result; NaN is returned when
	 * the call throws.
	 */
	@Override
	public double futzi(TripleDash a1) {
		double res = Double.NaN;

		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// Verifications
			if (objID() == -1) {
				throw new java.lang.Exception("ObjectID not set!");
			}
			
			// Server (Remote Callee) Result (Object)
			Class argsClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(argsClass);
			
			
			TypeTree[] argTypes = new TypeTree[2];
			argTypes[0] = new TypeTree(TripleDash.class);
			argTypes[1] = new TypeTree(double.class);
			
			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = argTypes;
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, ctorArgs);
			
			// Arguments
			IStream2 args = new IStream2();
			args.write(a1);
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short) 2, "");
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			Remote.call(comm, head, objID(), fid, args, rp);
			
			///////////////////// Getting and return Actual Result /////////////////////

			// Grab data processed (Filled) with same ID as result.
			rResult result = (rResult)Env.map.getObj((int)objID);
			
			// Block the current read on the given resource index
			// (until next Filled set).
			while (!result.received(result.results() - 1)) { }
			res = result.doubleValue(result.results() - 1);
			env.log.msg(Logger.DBG2, "rResult: " + (result.results() - 1) + " used.");
			
			env.log.msg(Logger.DBG, "non-const arg 0 is " + result.ObjectValue(0));
			
        } catch (java.lang.Exception e) {
          env.log.msg(Logger.ERR, "Wrapper:");
          RUtil.except(e);
		}
		return res;
	}

	/**
	 * Non-waiting form of futzi; returns null when the call throws.
	 */
	@Override
	public rResult futzi_rr(TripleDash a1) {  // RR - ReturnResult
		rResult res = null;
		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// Verifications
			if (objID() == -1) {
				throw new java.lang.Exception("ObjectID not set!");
			}
			
			// Server (Remote Callee) Result (Object)
			Class argsClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(argsClass);
			
			
			TypeTree[] argTypes = new TypeTree[2];
			argTypes[0] = new TypeTree(TripleDash.class);
			argTypes[1] = new TypeTree(double.class);
			
			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = argTypes;
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, ctorArgs);
			
			// Arguments
			IStream2 args = new IStream2();
			args.write(a1);
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short) 2, "");
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			Remote.call(comm, head, objID(), fid, args, rp);
			
			res = (rResult)Env.map.getObj((int)objID);
			
        } catch (java.lang.Exception e) {
          env.log.msg(Logger.ERR, "rResult wrapper:");
          RUtil.except(e);
		}
		return res;
	}

	/**
	 * FID 3. Slot 0 echoes the argument and slot 1 holds the returned TripleDash; null is returned
	 * when the call throws.
	 */
	@Override
	public TripleDash send(TripleDash a1) {
		TripleDash res = null;

		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// Verifications
			if (objID() == -1) {
				throw new java.lang.Exception("ObjectID not set!");
			}
			
			// Server (Remote Callee) Result (Object)
			Class argsClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(argsClass);
			
			
			TypeTree[] argTypes = new TypeTree[2];
			argTypes[0] = new TypeTree(TripleDash.class);
			argTypes[1] = new TypeTree(TripleDash.class);
			
			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = argTypes;
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, ctorArgs);
			
			// Arguments
			IStream2 args = new IStream2();
			args.write(a1);
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short) 3, "");
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			Remote.call(comm, head, objID(), fid, args, rp);
			
			///////////////////// Getting and return Actual Result /////////////////////

			// Grab data processed (Filled) with same ID as result.
			rResult result = (rResult)Env.map.getObj((int)objID);
			
			// Block the current read on the given resource index
			// (until next Filled set).
			while (!result.received(result.results() - 1)) { }
			res = (TripleDash)result.ObjectValue(result.results() - 1);
			env.log.msg(Logger.DBG2, "rResult: " + (result.results() - 1) + " used.");
			
			env.log.msg(Logger.DBG, "non-const arg 0 is " + result.ObjectValue(0));
			
        } catch (java.lang.Exception e) {
          env.log.msg(Logger.ERR, "Wrapper:");
          RUtil.except(e);
		}
		return res;
	}

	/**
	 * Non-waiting form of send; returns null when the call throws.
	 */
	@Override
	public rResult send_rr(TripleDash a1) {  // RR - ReturnResult
		rResult res = null;
		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// Verifications
			if (objID() == -1) {
				throw new java.lang.Exception("ObjectID not set!");
			}
			
			// Server (Remote Callee) Result (Object)
			Class argsClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(argsClass);
			
			
			TypeTree[] argTypes = new TypeTree[2];
			argTypes[0] = new TypeTree(TripleDash.class);
			argTypes[1] = new TypeTree(TripleDash.class);
			
			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = argTypes;
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, ctorArgs);
			
			// Arguments
			IStream2 args = new IStream2();
			args.write(a1);
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short) 3, "");
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			Remote.call(comm, head, objID(), fid, args, rp);
			
			res = (rResult)Env.map.getObj((int)objID);
			
        } catch (java.lang.Exception e) {
          env.log.msg(Logger.ERR, "rResult wrapper:");
          RUtil.except(e);
		}
		return res;
	}

	/**
	 * FID 4. Slot 0 echoes the list and slot 1 holds the string result; null is returned when the
	 * call throws.
	 */
	@Override
	public String last(LinkedList<String> a1) {
		String res = null;

		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// Verifications
			if (objID() == -1) {
				throw new java.lang.Exception("ObjectID not set!");
			}
			
			// Server (Remote Callee) Result (Object)
			Class argsClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(argsClass);
			
			
			TypeTree[] argTypes = new TypeTree[2];
			// The list type is given as a string because a Class can't carry the type argument.
			argTypes[0] = new TypeTree("LinkedList<String>");
			argTypes[1] = new TypeTree(String.class);
			
			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = argTypes;
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, ctorArgs);
			
			// Arguments
			IStream2 args = new IStream2();
			args.write(a1);
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short) 4, "");
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			Remote.call(comm, head, objID(), fid, args, rp);
			
			///////////////////// Getting and return Actual Result /////////////////////

			// Grab data processed (Filled) with same ID as result.
			rResult result = (rResult)Env.map.getObj((int)objID);
			
			// Block the current read on the given resource index
			// (until next Filled set).
			while (!result.received(result.results() - 1)) { }
			res = result.StringValue(result.results() - 1);
			env.log.msg(Logger.DBG2, "rResult: " + (result.results() - 1) + " used.");
			
			env.log.msg(Logger.DBG, "non-const arg 0 is " + result.ObjectValue(0));
			
        } catch (java.lang.Exception e) {
          env.log.msg(Logger.ERR, "Wrapper:");
          RUtil.except(e);
		}
		return res;
	}

	/**
	 * Non-waiting form of last; returns null when the call throws.
	 */
	@Override
	public rResult last_rr(LinkedList<String> a1) {  // RR - ReturnResult
		rResult res = null;
		CTL.Process proc = homeProc;
		Env env = proc.getEnv();
		try {
			// Verifications
			if (objID() == -1) {
				throw new java.lang.Exception("ObjectID not set!");
			}
			
			// Server (Remote Callee) Result (Object)
			Class argsClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class.getConstructor(argsClass);
			
			
			TypeTree[] argTypes = new TypeTree[2];
			argTypes[0] = new TypeTree("LinkedList<String>");
			argTypes[1] = new TypeTree(String.class);
			
			Object[] ctorArgs = new Object[1];
			ctorArgs[0] = argTypes;
			
			// Create object to receive an answer
			long objID = Env.map.createObj(c, ctorArgs);
			
			// Arguments
			IStream2 args = new IStream2();
			args.write(a1);
			
			// Communicator
			Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short) 4, "");
			
			// Header
			Header head = new Header(0, Remote.RMI, env.grp.myInfo());
			
			// Registrar
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			
			Remote.call(comm, head, objID(), fid, args, rp);
			
			res = (rResult)Env.map.getObj((int)objID);
			
        } catch (java.lang.Exception e) {
          env.log.msg(Logger.ERR, "rResult wrapper:");
          RUtil.except(e);
		}
		return res;
	}



	/**
	 * Requests addressed to this class are served by the same dispatcher as EvCalcCI.
	 */
	public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env)
	    throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException,
			   NoSuchMethodException, InvocationTargetException, CTLException {
		EvCalcCI.accept(in, ohead, objID, fid, id, env);
	}
}
