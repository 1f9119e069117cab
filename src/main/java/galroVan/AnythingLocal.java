/*
 * Serves the Anything component inside this process. The constructor builds an Anything, and foo0
 * and foo1 forward their argument to it, which prints the value. Remote messages go unchanged to
 * AnythingCI.accept.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;

import Impl.Anything;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class AnythingLocal extends AnythingCI {
	@Override
	public String getBase() { return "Impl.Anything"; }

	private Anything self = null;

	public AnythingLocal() {
		// The cast makes this call the parent constructor that takes an Object.
		super((Object) null);
		// A failure is rethrown as a RuntimeException.
		try { self = new Anything(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public void foo0(AnyObj arg0) { self.foo0(arg0); }
	public void foo1(int arg0) { self.foo1(arg0); }

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		AnythingCI.accept(in, ohead, objID, fid, id, env);
	}
}
