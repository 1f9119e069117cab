/*
 * Runs PiSimple inside the caller's JVM. The constructor creates a PiSimple instance, calc calls
 * PiSimple.calc directly, and calc_rr has no local form, so it prints a notice and returns null.
 * accept only forwards to PiSimpleCI.accept.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.PiSimple;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class PiSimpleLocal extends PiSimpleCI {
	// implementation property methods

	@Override
	public String getBase() {
		return "Impl.PiSimple";
	}

	/**
	 * Separate from the superclass's private self, which stays null here.
	 */
	private PiSimple self = null;

	public PiSimpleLocal() {
		// Passing (Object) null skips the superclass linkage switch so no second delegate is
		// built.
		super((Object) null);

		try {
			// Any exception from PiSimple's constructor is rethrown unchecked, so callers need no
			// throws clause.
			self = new PiSimple();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	// ///////////////////////////////////////////////////////////////
	// local implementation methods
	// ///////////////////////////////////////////////////////////////

	public static double calc(double arg0, int arg1, int arg2) {
		return PiSimple.calc(arg0, arg1, arg2);
	}

	public static rResult calc_rr(double arg0, int arg1, int arg2) {
		System.out
				.println("*_rr() methods are not available for local objects.");
		// null tells the caller that no result handle exists for local calls.
		return null;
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
