/*
 * Serves the Application component inside this process. run is static and forwards to the static
 * Application.run, so it needs no instance. run_rr only prints a notice and returns null. Remote
 * messages go to ApplicationCI.accept.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.Application;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class ApplicationLocal extends ApplicationCI {
	@Override
	public String getBase() { return "Impl.Application"; }

	private Application self = null;

	public ApplicationLocal() {
		super((Object) null);
		// The constructor still builds an Application. If that construction fails, the error is
		// rethrown unchecked.
		try { self = new Application(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public static String run() { return Application.run(); }

	/**
	 * Callers get null rather than an rResult.
	 */
	public static rResult run_rr() {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		ApplicationCI.accept(in, ohead, objID, fid, id, env);
	}
}
