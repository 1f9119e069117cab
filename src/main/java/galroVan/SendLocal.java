/*
 * Runs Impl.Send calls in the client's own JVM. The constructor builds a Send object and each send
 * overload forwards to it, while every send_rr overload prints a notice and returns null. accept
 * passes requests on to SendCI.accept unchanged.
 */
package galroVan;

import CTL.Env;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.rResult;

import Impl.Send;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class SendLocal extends SendCI {
	@Override
	public String getBase() { return "Impl.Send"; }

	/**
	 * This hides SendCI's private self field of the same name. That field stays null, so
	 * SendCI.peerID returns home for these objects.
	 */
	private Send self = null;

	public SendLocal() {
		// SendCI(Object) has an empty body, whereas SendCI(Process) would build a further
		// SendLocal for a LIB location.
		super((Object) null);
		try { self = new Send(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	private static rResult noRR() {
		System.out.println("*_rr() methods are not available for local objects.");
		return null;
	}

	public short[] send(short[] arg0) { return self.send(arg0); }
	public rResult send_rr(short[] arg0) { return noRR(); }
	public boolean[] send(boolean[] arg0) { return self.send(arg0); }
	public rResult send_rr(boolean[] arg0) { return noRR(); }
	public byte[] send(byte[] arg0) { return self.send(arg0); }
	public rResult send_rr(byte[] arg0) { return noRR(); }
	public char[] send(char[] arg0) { return self.send(arg0); }
	public rResult send_rr(char[] arg0) { return noRR(); }
	public double[] send(double[] arg0) { return self.send(arg0); }
	public rResult send_rr(double[] arg0) { return noRR(); }
	public float[] send(float[] arg0) { return self.send(arg0); }
	public rResult send_rr(float[] arg0) { return noRR(); }
	public int[] send(int[] arg0) { return self.send(arg0); }
	public rResult send_rr(int[] arg0) { return noRR(); }
	public long[] send(long[] arg0) { return self.send(arg0); }
	public rResult send_rr(long[] arg0) { return noRR(); }

	public static void accept(final OIStream in, final Header ohead,
			final long objID, final FID fid, final int id, final Env env)
			throws IOException, ClassNotFoundException,
			InstantiationException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CTLException {
		SendCI.accept(in, ohead, objID, fid, id, env);
	}
}
