/*
 * Client proxy that sends PiSimple calls to a remote CTL peer. Each call registers an rResult in
 * Env.map, typed for the expected reply values, and sends an FID plus an rPointer telling the
 * server where to deliver the answer. The constructor uses FID 0 ("…:0C") to create the remote
 * object and adopts the returned object and peer IDs. calc uses FID 1 ("…:1S") and spins until the
 * last value arrives, while calc_rr hands back the pending rResult without waiting. Exceptions go
 * to RUtil.except; calc then returns NaN and calc_rr null.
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

public class PiSimpleRI extends PiSimpleCI {
	// implementation property methods

	@Override
	public String getBase() {
		return "Impl.PiSimple";
	}

	public PiSimpleRI(CTL.Process proc) {
		super((Object) null);

		Env env = proc.getEnv();

		try {
			// Name suffix 'C' and ID 0 steer PiSimpleCI.accept to its constructor case.
			FID fid = new FID((short) 0, "galroVan::PiSimpleRI:0C");

			Class typeTreeClass = Class.forName("ObreLio.TypeTree");
			Constructor c = rResult.class.getConstructor(typeTreeClass);
			Object objs[] = new Object[1];
			// The result slot is typed for a single rPointer, the reference the server sends back.
			objs[0] = new TypeTree(rPointer.class);
			long objID = Env.map.createObj(c, objs);

			IStream2 args = new IStream2(); // args for all remote functions

			Communicator comm = env.comm[proc.ID()];
			Header head = new Header(0, Remote.RMI, env.grp
					.myInfo());

			// Points the server at the local slot objID on this peer.
			rPointer rp = new rPointer(objID, env.grp.myInfo());
			Remote.call(comm, head, 0, fid, args, rp);
			// wait for return pointer
			rResult result = (rResult) Env.map.getObj((int) objID);

			if (result == null) {
				Env.log.msg(Logger.ERR, "No data was received.");
				throw new RuntimeException("No data was received.");
			}
			// With one typed slot, results() - 1 is 0, the returned pointer.
			while (!result.received(result.results() - 1))
				;
			rPointer remotePtr = (rPointer) result
					.ObjectValue(result.results() - 1);

			// Later calls and peerID() use the remote object's id and peer instead of the local
			// slot.
			setObjID(remotePtr.objID());
			setPeerID(remotePtr.peerID());

			Env.log.msg(Logger.ERR, "Object created with ObjectID " + objID() + ".");
		} catch (Exception e) {
			// On failure the remote IDs are not set by this constructor.
			Env.log.msg(Logger.ERR, "Constructor wrapper:");
			RUtil.except(e);
		}
	}

	// ///////////////////////////////////////////////////////////////
	// remote implementation methods
	// ///////////////////////////////////////////////////////////////

	public static double calc(double arg0, int arg1, int arg2) {
		return PiSimpleRI.calc(PiSimpleCI.proc(), arg0, arg1, arg2);
	}

	/**
	 * A null proc raises an exception that the catch below logs, so NaN is returned.
	 */
	public static double calc(CTL.Process proc, double arg0, int arg1, int arg2) {
		double res = Double.NaN;
		try {
			if (proc == null) {
				Env.log.msg(Logger.ERR, "No remote process locator defined.");
				throw new RuntimeException(
						"No remote process locator defined.");
			}

			Env env = proc.getEnv();

			Class typeTreeArrayClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class
					.getConstructor(typeTreeArrayClass);
			// The four types follow the server's reply order: three echoed arguments, then the
			// double result.
			TypeTree argTypes[] = new TypeTree[4];
			argTypes[0] = new TypeTree(double.class);
			argTypes[1] = new TypeTree(int.class);
			argTypes[2] = new TypeTree(int.class);
			argTypes[3] = new TypeTree(double.class);

			Object objs[] = new Object[1];
			objs[0] = argTypes;
			long objID = Env.map.createObj(c, objs);

			// args for all remote functions
			IStream2 args = new IStream2();

			// arguments
			args.write(arg0);
			// Writes double, int, int in the order the server reads them.
			args.write(arg1);
			args.write(arg2);

			Communicator comm = env.comm[proc.ID()];
			// ID 1 and the suffix 'S' select the static calc case on the server.
			FID fid = new FID((short) 1, "galroVan::PiSimpleRI:1S");
			Header head = new Header(0, Remote.RMI, env.grp
					.myInfo());
			rPointer rp = new rPointer(objID, env.grp.myInfo());

			Remote.call(comm, head, 0, fid, args, rp);
			rResult result = (rResult) Env.map.getObj((int) objID);

			// busy-wait until the return value has arrived
			while (!result.received(result.results() - 1))
				;

			// results() - 1 is 3 here, the slot holding the returned double.
			res = result.doubleValue(result.results() - 1);

			Env.log.msg(Logger.DBG2, "rResult: " + (result.results() - 1)
					+ " used.");
			// Indexes 0 to 2 hold the arguments as the server echoed them.
			Env.log.msg(Logger.DBG, "non-const arg 0 is " + result.doubleValue(0));
			Env.log.msg(Logger.DBG, "non-const arg 1 is " + result.intValue(1));
			Env.log.msg(Logger.DBG, "non-const arg 2 is " + result.intValue(2));

		} catch (Exception e) {
			Env.log.msg(Logger.ERR, "Wrapper:");
			RUtil.except(e);
		}
		return res;
	}

	public static rResult calc_rr(double arg0, int arg1, int arg2) {
		return PiSimpleRI.calc_rr(PiSimpleCI.proc(), arg0, arg1, arg2);
	}

	/**
	 * Sends the same request as calc but returns the rResult at once; the caller checks
	 * received(3) before reading the result.
	 */
	public static rResult calc_rr(CTL.Process proc, double arg0, int arg1, int arg2) {
		rResult res = null;
		try {
			if (proc == null) {
				Env.log.msg(Logger.ERR, "No remote process locator defined.");
				throw new RuntimeException(
						"No remote process locator defined.");
			}

			Env env = proc.getEnv();

			Class typeTreeArrayClass = (new TypeTree[0]).getClass();
			Constructor c = rResult.class
					.getConstructor(typeTreeArrayClass);
			TypeTree argTypes[] = new TypeTree[4];
			argTypes[0] = new TypeTree(double.class);
			argTypes[1] = new TypeTree(int.class);
			argTypes[2] = new TypeTree(int.class);
			argTypes[3] = new TypeTree(double.class);

			Object objs[] = new Object[1];
			objs[0] = argTypes;
			long objID = Env.map.createObj(c, objs);

			// args for all remote functions
			IStream2 args = new IStream2();

			// arguments
			args.write(arg0);
			args.write(arg1);
			args.write(arg2);

			Communicator comm = env.comm[proc.ID()];
			FID fid = new FID((short) 1, "galroVan::PiSimpleRI:1S");
			Header head = new Header(0, Remote.RMI, env.grp
					.myInfo());
			rPointer rp = new rPointer(objID, env.grp.myInfo());

			Remote.call(comm, head, 0, fid, args, rp);
			// The slot may still be empty when returned.
			res = (rResult) Env.map.getObj((int) objID);

		} catch (Exception e) {
			Env.log.msg(Logger.ERR, "rResult wrapper:");
			RUtil.except(e);
		}
		return res;
	}

	// ///////////////////////////////////////////////////////////////
	// service wrappers
	// ///////////////////////////////////////////////////////////////

	/**
	 * Accept a call of a Remote reference and call the appropriate local method. Only
	 * static methods are needed here.
	 */
	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		PiSimpleCI.accept(in, ohead, objID, fid, id, env);
	}
}
