/*
 * Interface class for CTL.Group calls. recvException is routed by the linkage of the process from
 * proc() to GroupLocal or GroupRI. The static accept unpacks incoming recvException and
 * recvTermination requests and runs them on Group directly or on a Group found in Env.map; neither
 * request sends an answer back. Process selection follows the same order as in EvilArrayTestCI:
 * use(), then a cached process, then CTL_LOC through the locator, else the first entry of
 * locs.txt.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
import CTL.Group;
import CTL.RI;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Streams.OOStream;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.PeerID;
import CTL.Types.rPointer;

import ObreLio.ClassInfo;

import java.util.LinkedList;

public class GroupCI extends RI {
  public String getBase() { return "CTL.Group"; }

  private static CTL.Process proc2 = null;

  /**
   * The only constructor, and it sets self to null, so peerID() returns home.
   */
  public GroupCI(Object s) { self = null; }

  private GroupCI self = null;

  public void recvTermination(PeerID peer, String reason) {
    self.recvTermination(peer, reason);
  }

  /**
   * TCP and DMN both go to GroupRI; each branch calls proc(), which ends the JVM when no process
   * can be found.
   */
  public static void recvException(String msg) {
    switch (proc().loc().linkage()) {
      case Location.LIB:
        GroupLocal.recvException(msg);
        break;
      case Location.TCP:
        GroupRI.recvException(msg);
        break;
      case Location.DMN:
        GroupRI.recvException(msg);
        break;
      default:
        System.out.println("Critical error, no matching linkage for " +
        Location.linkage2str(proc().loc().linkage()) + ".");
        break;
    }
  }

  /** This method dispatches incoming calls to their appropriate methods. */
  public static void accept(OIStream in, Header ohead, long objID, FID
  fid, int id, CTL.Env env) throws java.io.IOException,
    java.lang.ClassNotFoundException,
    java.lang.InstantiationException,
    java.lang.IllegalAccessException,
    java.lang.NoSuchMethodException,
    java.lang.reflect.InvocationTargetException,
    CTL.Types.CTLException {
    Class[] args2   = null;
    Header head     = null;
    long   ID  = 0;
    int    tag      = 0;
    IStream2   args     = null;
    rPointer    rp       = null;
    OOStream           out     = null;

    env.comm[0].pid().host();
    env.comm[0].pid().port();
    Env.log.msg(Logger.DBG2, ohead + " " + objID);


    if (objID == 0) {
      char c = fid.name().charAt(fid.name().length() - 1);
      Env.log.msg(Logger.DBG2, new Integer(c).toString());
      Env.log.msg(Logger.DBG2, fid.toString());
      switch (c) {
        // Static calls arrive with object ID 0 and a function name ending in S; ID 1 is
        // recvException.
        case 'S': // Static method call
          switch (fid.ID()) {
                case 1: {
                // Only the string and the tag are read, with no reply pointer, so no answer is
                // sent for this call.
                String arg0 = in.readString();
                tag = in.readInt();
                Group.recvException ( arg0 );
                Env.log.msg(Logger.DBG, "Method recvException was called with arguments" + " arg0 = " + arg0 + "," +
                ".");
              }
              break;

          }
          break;
        case 'C': // Constructor call
          switch (fid.ID()) {

          }
          break;
      }
    }
    else {
      Env.log.msg(Logger.DBG2, fid.toString());
      switch (fid.ID()) {
          // ID 0 carries a reference count that is read and logged.
          case 0: {
            int refCount = in.readInt();
            Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: " + refCount + ")");
          }
          break;
        case 3: {
        // Reads the PeerID, the reason, then the tag in the sender's order, and calls
        // recvTermination on the Group registered under this object ID.
        PeerID arg0 = in.serialRead(PeerID.class);
        String arg1 = in.readString();
        tag   = in.readInt();
        Group foo0 = (Group)Env.map.getObj((int)objID);
        foo0.recvTermination ( arg0 , arg1 );
        Env.log.msg(Logger.DBG, "Method recvTermination was called with arguments" + " arg0 = " + arg0 + "," +
        " arg1 = " + arg1 + "," +
        ".");
          }
          break;
      }
    }

    Env.log.msg(Logger.DBG2, "Message Tag: " + tag);
  }

  /**
   * Same lookup as EvilArrayTestCI.proc(), but the located process is stored through GroupCI.proc
   * because the local variable shadows the field; exit status 2 means an invalid CTL_LOC and 4
   * means no process was found.
   */
  protected static CTL.Process proc() {
    if (proc2 != null) return proc2;
    if (proc == null) {
      String CTL_LOC = System.getenv("CTL_LOC");
      if (CTL_LOC != null) {
          Location loc = null;
          try {
              loc = new Location(CTL_LOC);
          }
          catch (RuntimeException e) {
              System.out.println("CTL_LOC = '" + CTL_LOC +
                "' is not a valid location.");
              System.exit(2);
          }
          CTL.Process proc = new CTL.Process(loc);
          CTL_Locator.use(proc);
          CTL_Locator obj = new CTL_Locator();
          ClassInfo cinfo = new ClassInfo(GroupCI.class);
          loc = obj.get(cinfo.fqcncs(), new AnyObj(0));
      if (loc != null) GroupCI.proc = new CTL.Process(loc);
      }
      else {
        LinkedList<Location> locs = Location.parseFile("locs.txt");
        
        {
          proc = new CTL.Process(locs.get(0));
        }
        
        }
      if (proc == null) {
        System.out.println("No matching resource found.");
        System.exit(4);
      }
    }
    return proc;
  }

  public PeerID peerID() {
      if (self != null) return self.peerID();
      return home;
  }

  /**
   * Overrides process lookup for this class only; a process that is not alive is refused with a
   * RuntimeException.
   */
  public static void use(CTL.Process prc) {
      if (!prc.isAlive()) {
        throw new RuntimeException("Process " + prc + " not running.");
      }
      proc2 = prc;
  }


}
