/*
 * Serves EvCalc inside this process. Each method forwards to one EvCalc built by the constructor.
 * Each _rr variant goes through noRR, which prints a notice and returns null. Remote messages go
 * to EvCalcCI.accept.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.EvCalc;
import Impl.Types.TripleDash;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class EvCalcLocal extends EvCalcCI {
	@Override
	public String getBase() { return "Impl.EvCalc"; }

	private EvCalc self = null;

	public EvCalcLocal() {
		super((Object) null);
		try { self = new EvCalc(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/**
	 * This is shared by all the _rr methods, so they print the same notice.
	 */
	private static rResult noRR() {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	/**
	 * Returns the product, for example 3 and 4 give 12.
	 */
	public int barfoo(int arg0, int arg1) { return self.barfoo(arg0, arg1); }
	public rResult barfoo_rr(int arg0, int arg1) { return noRR(); }
	public double futzi(TripleDash arg0) { return self.futzi(arg0); }
	public rResult futzi_rr(TripleDash arg0) { return noRR(); }
	public TripleDash send(TripleDash arg0) { return self.send(arg0); }
	public rResult send_rr(TripleDash arg0) { return noRR(); }
	/**
	 * Returns null for a null or empty list.
	 */
	public String last(LinkedList<String> arg0) { return self.last(arg0); }
	public rResult last_rr(LinkedList<String> arg0) { return noRR(); }

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		EvCalcCI.accept(in, ohead, objID, fid, id, env);
	}
}
