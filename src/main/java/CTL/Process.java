package CTL;

import CTL.Comm.BuffyOut;
import CTL.Comm.Communicator;
import CTL.Comm.SSHv2;
import CTL.Streams.IStream2;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.PeerID;
import CTL.Types.rPointer;

import java.net.SocketException;
import java.util.StringTokenizer;

// This remember if a service was started with ssh or as a daemon
public class Process {

	// Local host and port of the remote node that the process was launched with
	protected Location loc;

    private Env env = null;

	// Thread running the SSH service client
	private Thread thr = null;

    private Timer timer = new Timer();

    private boolean daemon = false;

    private int remote_id = -1;

    private boolean needsCleaner = true;

    public int ID(){
        return remote_id;
    }

	public Process(Location loc){ this(loc, null); }

	public Process(Location loc, String[] args) {

        int port = 0;

        this.env = Env.newEnv();

		this.loc = loc;

        // Both early returns leave env.grp unset and skip the Cleaner and the registration in
        // env.procs.
        if (loc == null) { Env.log.msg(3, "Location is empty."); return; }

        if(loc.linkage() == Location.LIB) return;

        // Detect debugger
        String debug = System.getenv("CTL_DEBUGGER");
        String dbg   = System.getenv("CTL_DBG"     );

        if (debug != null){
            try{
                StringTokenizer tok = new StringTokenizer(debug, ":");
                // CTL_DEBUGGER is read as host:port. A malformed value goes to RUtil.except and
                // leaves Env.debugger unchanged.
                Env.debugger = new PeerID(tok.nextToken(), Integer.parseInt(tok.nextToken()));
            } catch (Exception e) { RUtil.except(e); }
        }

		// Initialization, Syncronization stuff
		// and bootstrapping is done here

		// 2 Nodes, local and server
		if (args != null && args.length >= 1) {
			// Check for -L flag
		    for (String arg : args){
				// The port must follow inside the same argument, e.g. "-L 4000" gives 4000. A
				// separate next argument is not read. The port only reaches the service Group.
				if(arg.startsWith("-L")){
                    try{
                        StringTokenizer tok = new StringTokenizer(arg, " ");
                        tok.nextToken();
                        try{
                            port = Integer.parseInt( tok.nextToken() );
                        }  catch (Exception e) { RUtil.except(e); }
                    }  catch (Exception e){ RUtil.except(e);  }
				}
			}
		}

		try {
			// Daemon?
			if(loc.path() == null){
				remote_id = 0;
                env.grp = new Group(loc.host(), loc.port(), 1, 2, loc.linkage(), env);
                daemon = true;
			} else {
				// Service
				remote_id = 1;

                env.grp = new Group(loc.host(), loc.port(), 0, 2, loc.linkage(), port, env);

				// SSH connection
				startService(loc, env.comm[remote_id]);

				env.comm[remote_id].accept();

				env.grp.writeVersion(env.comm[remote_id]);
                env.grp.HS_recv();

				Env.log.msg(4, "Service started in " + Timer.timestr(timer.elapsed()) + " seconds");
			}

            // This local shadows the field, so isAlive reports the SSH thread only. A daemon
            // process always reports alive.
            Thread thr = new Thread(env.grp);
            thr.start();

            // Busy-wait until the group thread is running
            while(!env.grp.running()){};

		} catch (Exception e){
            RUtil.except(e);
            // Any setup failure goes through RUtil.except, which may exit the JVM, and is
            // otherwise rethrown.
            throw new RuntimeException("Could not create link.");
		}

        // needsCleaner is per instance and starts true, so every Process starts its own Cleaner.
        if(needsCleaner){
            needsCleaner = false;
            Cleaner cl = new Cleaner( Thread.currentThread() );
            cl.start();
        }

        // A process is registered only after the link is up.
        env.procs.add(this);
	}

	public boolean isAlive(){
		if(thr != null) return thr.isAlive();

		return true;
	}

	private void startService(Location loc, Communicator comm){

		//  This thread starts the service and creates a tunnel if neccessary
		SSHv2 cli = new SSHv2(loc, comm, env);

		thr = new Thread(cli);

		thr.start();
	}

    public void stopService(){ stopService(ID(), daemon); }

	/**
	 * Daemon mode sends only a bare header. Service mode stops the group threads and then sends a
	 * remote call.
	 */
	public void stopService(int remote, boolean daemonMode){
        try{

            if (daemonMode){
                // Daemon mode
                BuffyOut out = new BuffyOut();
                Header head = new Header(0, -1, env.grp.myInfo());

                out.o.serialWrite(head);
                out.o.flush();
                env.comm[remote].send(out.getBytes());
            } else {
                // This return still runs the finally close, but it skips the timer stop, the clean
                // flag and the removal from env.procs.
                if (env.grp == null)
                    // Already down
                    return;

                Header head = new Header(0, Remote.RMI, env.grp.myInfo());
                FID fid = new FID((short) 3, "");

                IStream2 args = new IStream2();

                args.write(env.grp.myInfo().pid());
                args.write("EOF.");

                // Make Threads stop before sending the halt. Would result in RST otherwise.
                env.grp.terminate();

                Env.log.msg(Logger.DBG2, "Terminating remote service.");

                Remote.call(env.comm[remote], head, env.grp.grp[remote].id(), fid, args, new rPointer(0, env.grp.myInfo()));
	        }

        } catch (Exception e) { if (!(e instanceof SocketException)) e.printStackTrace(); }
        // Cleanup, also after a failed send
        finally { try { env.comm[remote].close(); } catch (Exception e) {} }

        // These run even when sending failed; only SocketException stays silent.
        timer.stop();
        env.clean = true;

        env.procs.remove(this);
	}

	public Location loc(){ return loc; }

    public Env getEnv() { return env; }

	public String toString(){
		return loc.toString();
	}

}
