/*
 * Serves the Mathe interface inside the client's own JVM. Each constructor builds an Impl.Mathe
 * object, and every plain method passes its arguments to it and returns its result unchanged. The
 * asynchronous *_rr variants have no local form, so each one prints a notice and returns null. The
 * static accept hands incoming requests straight to MatheCI.accept, so requests for this class are
 * dispatched the same way as for MatheCI.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.Mathe;
import Impl.Types.DoubleDash;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class MatheLocal extends MatheCI {
	@Override
	public String getBase() { return "Impl.Mathe"; }

	private Mathe self = null;

	public MatheLocal() {
		super((Object) null);
		// Any checked or unchecked exception from the Mathe constructor is wrapped in a
		// RuntimeException, so callers of this constructor need no throws clause.
		try { self = new Mathe(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public MatheLocal(String arg0) {
		super((Object) null);
		try { self = new Mathe(arg0); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public MatheLocal(String arg0, boolean arg1) {
		super((Object) null);
		try { self = new Mathe(arg0, arg1); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/**
	 * Every *_rr method here uses this: it prints one line to standard output and returns null, so
	 * a caller that uses the result must check for null first.
	 */
	private static rResult noRR() {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	/**
	 * This is static, so it calls Mathe.foobar directly and needs no instance to be built.
	 */
	public static String foobar() { return Mathe.foobar(); }
	public static rResult foobar_rr() { return noRR(); }

	public int add(Integer arg0, Integer arg1) { return self.add(arg0, arg1); }
	public rResult add_rr(Integer arg0, Integer arg1) { return noRR(); }
	public String getFoo() { return self.getFoo(); }
	public rResult getFoo_rr() { return noRR(); }
	public void setFoo(String arg0) { self.setFoo(arg0); }
	public int mul(int arg0, int arg1) { return self.mul(arg0, arg1); }
	public rResult mul_rr(int arg0, int arg1) { return noRR(); }
	public int div(int arg0, int arg1) { return self.div(arg0, arg1); }
	public rResult div_rr(int arg0, int arg1) { return noRR(); }
	public DoubleDash loglog(DoubleDash arg0) { return self.loglog(arg0); }
	public rResult loglog_rr(DoubleDash arg0) { return noRR(); }
	public int add_a(int[] arg0) { return self.add_a(arg0); }
	public rResult add_a_rr(int[] arg0) { return noRR(); }
	public double log(double arg0) { return self.log(arg0); }
	public rResult log_rr(double arg0) { return noRR(); }
	public float log(float arg0) { return self.log(arg0); }
	public rResult log_rr(float arg0) { return noRR(); }
	public int sub(int arg0, int arg1) { return self.sub(arg0, arg1); }
	public rResult sub_rr(int arg0, int arg1) { return noRR(); }

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		MatheCI.accept(in, ohead, objID, fid, id, env);
	}
}
