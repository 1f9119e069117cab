/*
 * Serves ChainC inside this process. calcPI forwards its Integer argument, the number of
 * intervals, to ChainC and returns that approximation of pi. calcPI_rr prints a notice and returns
 * null. Remote messages go to ChainCCI.accept.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.ChainC;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class ChainCLocal extends ChainCCI {
	@Override
	public String getBase() { return "Impl.ChainC"; }

	private ChainC self = null;

	public ChainCLocal() {
		// The cast selects the parent constructor that takes an Object.
		super((Object) null);
		// A failure is rethrown unchecked.
		try { self = new ChainC(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public double calcPI(Integer arg0) { return self.calcPI(arg0); }

	public rResult calcPI_rr(Integer arg0) {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		ChainCCI.accept(in, ohead, objID, fid, id, env);
	}
}
