/*
 * Serves the Add component inside this process. The constructor builds an Add, add forwards to it,
 * and add_rr only prints a notice and returns null. Incoming remote messages are handed on
 * unchanged to AddCI.accept.
 */
package _default;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class AddLocal extends AddCI {
	@Override
	public String getBase() { return "_default.Add"; }

	private Add self = null;

	public AddLocal() {
		// The cast to Object picks the parent constructor that takes an Object argument.
		super((Object) null);
		// Any failure while building the Add is rethrown unchecked, so the constructor declares no
		// checked exceptions.
		try { self = new Add(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public int add(Integer arg0, Integer arg1) { return self.add(arg0, arg1); }

	public rResult add_rr(Integer arg0, Integer arg1) {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		AddCI.accept(in, ohead, objID, fid, id, env);
	}
}
