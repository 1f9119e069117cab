/*
 * Serves Crypt inside this process for the folder given to the constructor. The four methods
 * forward their file and key names to Crypt, which resolves them inside that folder and logs I/O
 * errors instead of throwing them. Remote messages go to CryptCI.accept.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;

import Components.Crypt;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class CryptLocal extends CryptCI {
	@Override
	public String getBase() { return "Components.Crypt"; }

	private Crypt self = null;

	public CryptLocal(String arg0) {
		super((Object) null);
		try { self = new Crypt(arg0); } catch (Exception e) { throw new RuntimeException(e); }
	}

	public void createKey(String arg0) { self.createKey(arg0); }
	public void encrypt(String arg0, String arg1, String arg2) { self.encrypt(arg0, arg1, arg2); }
	public void decrypt(String arg0, String arg1, String arg2) { self.decrypt(arg0, arg1, arg2); }
	/**
	 * arg3 is the number of keys tried per minute, and 0 removes the limit. The call blocks the
	 * caller: with a value of 60, it sleeps one second before each key.
	 */
	public void breakCipher(String arg0, String arg1, String arg2, int arg3) { self.breakCipher(arg0, arg1, arg2, arg3); }

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		CryptCI.accept(in, ohead, objID, fid, id, env);
	}
}
