/*
 * Runs CallByReference inside this process. test forwards to a CallByReference built here, so the
 * argument object itself is changed: a MyRef holding 1 holds 2 afterwards. test_rr prints a notice
 * and returns null. Remote messages go to CallByReferenceCI.accept.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.CallByReference;
import Impl.Types.MyRef;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class CallByReferenceLocal extends CallByReferenceCI {
	@Override
	public String getBase() { return "Impl.CallByReference"; }

	private CallByReference self = null;

	public CallByReferenceLocal() {
		// Calling the no-argument parent constructor would run proc() and the linkage switch,
		// which under LIB builds another CallByReferenceLocal.
		super((Object) null);
		try { self = new CallByReference(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public MyRef test(MyRef arg0) { return self.test(arg0); }

	public rResult test_rr(MyRef arg0) {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		CallByReferenceCI.accept(in, ohead, objID, fid, id, env);
	}
}
