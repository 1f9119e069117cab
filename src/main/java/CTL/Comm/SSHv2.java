/*
 * Starts a remote service over SSH for one location and blocks until that service ends. run()
 * loads whichever standard private keys exist under ~/.ssh, checks the host against known_hosts
 * and connects. It then runs the location's command with -c host:port naming the communicator's
 * own address, so the service can connect back. Remote output goes to this process's stdout and
 * stderr. Whether the run succeeds or fails, the communicator is closed at the end.
 */
package CTL.Comm;

import CTL.Env;
import CTL.Logger;
import CTL.RUtil;
import CTL.Types.Location;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;

/** Starts the service of a tcp location over SSH and lives as long as it runs. */
public class SSHv2 implements Runnable {

    /**
     * Key file names under ~/.ssh; each one that exists is added as an identity.
     */
    private static final String[] KEYS = { "id_ed25519", "id_ecdsa", "id_rsa" };

    private Location loc;
    private Communicator comm;
    private Env env;

    public SSHv2(Location loc, Communicator comm, Env env) {
        this.loc = loc;
        this.comm = comm;
        this.env = env;
    }

    private static File key(String name) { return new File(System.getProperty("user.home") + "/.ssh/" + name); }

    /**
     * Only checks that a key file exists, not that it can be read or used.
     */
    public static boolean hasPrivateKey() {
        for (String k : KEYS) if (key(k).exists()) return true;
        return false;
    }

    public void run() {
        try {
            JSch jsch = new JSch();
            for (String k : KEYS) if (key(k).exists()) jsch.addIdentity(key(k).getPath());
            jsch.setKnownHosts(key("known_hosts").getPath());

            Session sess = jsch.getSession(loc.user, loc.host(), loc.port());
            loc.setPassword(sess);
            // With strict checking, connect() fails on a host that is unknown or whose key has
            // changed, instead of adding its key.
            sess.setConfig("StrictHostKeyChecking", "yes");
            sess.connect();

            // The service connects back to the address at which this host reaches loc.host()
            String cmd = loc.path() + "/" + loc.cmd() + " -c " + comm.pid().host() + ":" + comm.pid().port();
            Env.log.msg(Logger.DBG, "Starting " + cmd + " on " + loc.host() + ".");

            ChannelExec chan = (ChannelExec) sess.openChannel("exec");
            chan.setCommand(cmd);
            chan.setOutputStream(System.out, true);
            chan.setErrStream(System.err, true);
            chan.connect();

            while (!chan.isClosed()) Thread.sleep(100);

            // The exit status is only logged; a nonzero status does not become an exception.
            Env.log.msg(Logger.DBG, "Service " + cmd + " ended with " + chan.getExitStatus() + ".");
            sess.disconnect();
        } catch (Exception e) {
            // Every failure, including a refused host key, is logged here and not rethrown.
            Env.log.msg(Logger.ERR, "SSH: " + RUtil.stackTrace(e));
        }
        // A service that never connected must not leave the client waiting
        try { comm.close(); } catch (IOException e) {}
    }
}
