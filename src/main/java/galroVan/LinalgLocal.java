/*
 * Serves Linalg inside this process. Each solve method forwards its arguments unchanged to one
 * Linalg built by the constructor and returns that object's CArray result. Each solve method has
 * an _rr variant, and every one goes through noRR, which prints a notice and returns null. Remote
 * messages go to LinalgCI.accept.
 */
package galroVan;

import CTL.CCompat.CArray;
import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Tupel;
import CTL.rResult;

import Impl.Linalg;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class LinalgLocal extends LinalgCI {
	@Override
	public String getBase() { return "Impl.Linalg"; }

	private Linalg self = null;

	public LinalgLocal() {
		// The cast selects the parent constructor that takes an Object.
		super((Object) null);
		// Any failure while building the Linalg is rethrown as a RuntimeException.
		try { self = new Linalg(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/**
	 * Shared by the seven _rr methods, so all of them print the same notice and give null.
	 */
	private static rResult noRR() {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	/**
	 * Each solve method passes the same Tupel and CArray references, with nothing copied or
	 * checked here.
	 */
	public CArray<Double> solve_LU(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return self.solve_LU(arg0, arg1); }
	public rResult solve_LU_rr(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return noRR(); }
	public CArray<Double> solve_QR(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return self.solve_QR(arg0, arg1); }
	public rResult solve_QR_rr(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return noRR(); }
	/**
	 * solve_QR_ls is the only method with a third argument, which is forwarded as arg2.
	 */
	public CArray<Double> solve_QR_ls(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1, CArray<Double> arg2) { return self.solve_QR_ls(arg0, arg1, arg2); }
	public rResult solve_QR_ls_rr(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1, CArray<Double> arg2) { return noRR(); }
	public CArray<Double> solve_QRPT(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return self.solve_QRPT(arg0, arg1); }
	public rResult solve_QRPT_rr(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return noRR(); }
	public CArray<Double> solve_SV(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return self.solve_SV(arg0, arg1); }
	public rResult solve_SV_rr(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return noRR(); }
	public CArray<Double> solve_cholesky(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return self.solve_cholesky(arg0, arg1); }
	public rResult solve_cholesky_rr(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return noRR(); }
	public CArray<Double> solve_HH(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return self.solve_HH(arg0, arg1); }
	public rResult solve_HH_rr(Tupel<Long, CArray<Double>> arg0, CArray<Double> arg1) { return noRR(); }

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		LinalgCI.accept(in, ohead, objID, fid, id, env);
	}
}
