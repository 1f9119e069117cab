package CTL;

import CTL.Comm.Communicator;
import CTL.Types.PeerID;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Environment of one process link; the object map, the log and the debugger are shared. */
public class Env {

    public static Logger log = new Logger("CTL");

    public static ObjectMap map = new ObjectMap();

    public static PeerID debugger = null;

    public static boolean isDebugger = false;

    public static List<Process> procs = Collections.synchronizedList(new LinkedList<Process>());

    public Communicator[] comm = null;

    public Group grp = null;

    public boolean clean = false;

    public static Env newEnv(){ return new Env(); }

    public static void newLogger(String name){ log = new Logger(name); }

    /** Class <-> identifier mapping for objects of unknown type. */
    public static class AnyObjIdent {
        public static Class get(String name) throws ClassNotFoundException { return Class.forName(name); }

        public static String get(Class klass){ return klass.getName(); }
    }
}
