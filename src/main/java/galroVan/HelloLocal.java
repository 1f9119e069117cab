/*
 * Serves Hello inside this process. sayHello forwards to a Hello built by the constructor and
 * returns its fixed greeting. sayHello_rr prints a notice and returns null. Remote messages go
 * unchanged to HelloCI.accept.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.Hello;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class HelloLocal extends HelloCI {
	@Override
	public String getBase() { return "Impl.Hello"; }

	private Hello self = null;

	public HelloLocal() {
		// The cast selects the parent constructor that takes an Object.
		super((Object) null);
		// A failure is rethrown unchecked.
		try { self = new Hello(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public String sayHello() { return self.sayHello(); }

	public rResult sayHello_rr() {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		HelloCI.accept(in, ohead, objID, fid, id, env);
	}
}
