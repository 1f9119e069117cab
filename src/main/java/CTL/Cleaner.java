package CTL;

import java.util.ArrayList;

/** Stops the processes still running once the watched thread has ended. */
public class Cleaner extends Thread {

    private Thread watched;

    public Cleaner(Thread watched){ this.watched = watched; }

    public void run(){
        try { watched.join(); } catch (InterruptedException e) { return; }

        synchronized (Env.procs) {
            for (Process p : new ArrayList<Process>(Env.procs)) p.stopService();
        }
    }
}
