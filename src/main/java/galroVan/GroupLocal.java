/*
 * Subclass of GroupCI whose getBase reports CTL.Group and whose constructor passes a null object
 * to GroupCI. Its static hooks hand received exception messages to Group.recvException and
 * incoming calls to GroupCI.accept, with the arguments unchanged.
 */
package galroVan;

import CTL.Env;
import CTL.Group;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class GroupLocal extends GroupCI {
	@Override
	public String getBase() { return "CTL.Group"; }

	public GroupLocal() { super((Object) null); }

	public static void recvException(String msg) { Group.recvException(msg); }

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		GroupCI.accept(in, ohead, objID, fid, id, env);
	}
}
