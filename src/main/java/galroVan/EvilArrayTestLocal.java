/*
 * Serves EvilArrayTest inside this process. foo1, foo2 and foo3 forward to one EvilArrayTest,
 * whose methods return their argument. The _rr variants go through noRR and return null. Remote
 * messages go to EvilArrayTestCI.accept.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.EvilArrayTest;
import Impl.Types.DoubleDash;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class EvilArrayTestLocal extends EvilArrayTestCI {
	@Override
	public String getBase() { return "Impl.EvilArrayTest"; }

	private EvilArrayTest self = null;

	public EvilArrayTestLocal() {
		super((Object) null);
		try { self = new EvilArrayTest(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	private static rResult noRR() {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	/**
	 * Locally the very array passed in comes back, not a copy, so later changes by the caller show
	 * in the result too.
	 */
	public String[] foo2(String[] arg0) { return self.foo2(arg0); }
	public rResult foo2_rr(String[] arg0) { return noRR(); }
	public int[] foo1(int[] arg0) { return self.foo1(arg0); }
	public rResult foo1_rr(int[] arg0) { return noRR(); }
	public DoubleDash[] foo3(DoubleDash[] arg0) { return self.foo3(arg0); }
	public rResult foo3_rr(DoubleDash[] arg0) { return noRR(); }

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		EvilArrayTestCI.accept(in, ohead, objID, fid, id, env);
	}
}
