/*
 * Client-side handle and server-side dispatcher for Impl.EvilArrayTest. A handle picks its
 * delegate from the linkage of the process returned by proc(): an in-library EvilArrayTestLocal or
 * a remote EvilArrayTestRI. Each array method is forwarded to that delegate. The static accept
 * decodes an incoming request from the stream, creates or looks up the EvilArrayTest in Env.map,
 * runs the call and answers with a header carrying the caller's tag. Process lookup is shared
 * static state, and a process set through use() wins over one found from CTL_LOC or locs.txt.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
import CTL.RI;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Streams.OOStream;
import CTL.Types.Except;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.PeerID;
import CTL.Types.rPointer;
import CTL.rResult;

import Impl.EvilArrayTest;
import Impl.Types.DoubleDash;

import ObreLio.ClassInfo;
import ObreLio.Refl;

import java.lang.reflect.Constructor;
import java.util.LinkedList;

public class EvilArrayTestCI extends RI {
  public String getBase() { return "Impl.EvilArrayTest"; }

  /**
   * Set only by use(); when non-null, proc() and toString() return it ahead of any located
   * process. It is private to this class, so GroupCI keeps its own.
   */
  private static CTL.Process proc2 = null;

  public EvilArrayTestCI() { this(proc()); }

  /**
   * TCP and DMN both get a remote proxy; an unknown linkage prints a message and leaves self null.
   */
  public EvilArrayTestCI(CTL.Process proc) {
    switch (proc.loc().linkage()) {
      case Location.LIB:
        self = new EvilArrayTestLocal();
        break;
      case Location.TCP:
        self = new EvilArrayTestRI(proc);
        break;
      case Location.DMN:
        self = new EvilArrayTestRI(proc);
        break;
      default:
        System.out.println("Critical error, no matching linkage for " +
        Location.linkage2str(proc.loc().linkage()) + ".");
        break;
    }
  }

  /**
   * Leaves self null and skips the linkage switch. EvilArrayTestRI calls this through super, since
   * the no-argument path would build another EvilArrayTestRI from inside its own constructor and
   * recurse.
   */
  public EvilArrayTestCI(Object s) { self = null; }

  /**
   * Delegate that every array method, and peerID() when set, forwards to.
   */
  private EvilArrayTestCI self = null;

  public String[] foo2(String[] s) {
    return self.foo2(s);
  }

  /**
   * The _rr variants hand back the delegate's rResult instead of the converted array.
   */
  public rResult foo2_rr(String[] s) {
    return self.foo2_rr(s);
  }

  public int[] foo1(int[] s) {
    return self.foo1(s);
  }

  public rResult foo1_rr(int[] s) {
    return self.foo1_rr(s);
  }

  public DoubleDash[] foo3(DoubleDash[] s) {
    return self.foo3(s);
  }

  public rResult foo3_rr(DoubleDash[] s) {
    return self.foo3_rr(s);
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


    // Object ID 0 addresses the class itself: the last character of the function name picks a
    // constructor ('C') or a static method ('S'), as in the name ending in 0C that EvilArrayTestRI
    // sends.
    if (objID == 0) {
      char c = fid.name().charAt(fid.name().length() - 1);
      Env.log.msg(Logger.DBG2, new Integer(c).toString());
      Env.log.msg(Logger.DBG2, fid.toString());
      switch (c) {
        case 'C': // Constructor call
          switch (fid.ID()) {
            case 0: {
              Object[] foo0 = null;
        // Reads follow the caller's write order: reply pointer first, then tag.
        rp     = in.serialRead(rPointer.class);
        Env.log.msg(Logger.DBG, "" + rp);
        tag   = in.readInt();
        args2 = null;
        // A null parameter list selects the no-argument constructor of Impl.EvilArrayTest.
        Constructor c0 = Impl.EvilArrayTest.class.getDeclaredConstructor(args2);
        ID  = Env.map.createObj(c0, foo0);
        args  = new IStream2();
        // The reply carries an rPointer to the new object on this peer, from which the proxy takes
        // its objID and peerID.
        args.write(new rPointer(ID, env.grp.myInfo()));
        head  = new Header(0, tag, env.grp.myInfo());
        Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
            }
            break;
          }
          break;
        case 'S': // Static method call
          switch (fid.ID()) {
          }
          break;
      }
    }
    else {
      Env.log.msg(Logger.DBG2, fid.toString());
      // fid.ID() selects the method; 1, 2 and 3 match the FIDs EvilArrayTestRI sends for foo2,
      // foo1 and foo3.
      switch (fid.ID()) {
          case 0: {
            int refCount = in.readInt();
            Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: " + refCount + ")");
          }
          break;
        case 1: {
        // Each method case reads the argument, then the reply pointer, then the tag, and must keep
        // that order to stay aligned with the stream.
        String[] arg0 = Refl.StringArray(in.serialRead(String[].class));
        rp     = in.serialRead(rPointer.class);
        tag   = in.readInt();
        // The long object ID is narrowed to int for the map lookup.
        EvilArrayTest foo0 = (EvilArrayTest)Env.map.getObj((int)objID);
        String[] res0 = foo0.foo2 ( arg0 );
        Env.log.msg(Logger.DBG, "Method foo2 was called with arguments" + " arg0 = " + arg0 + "," +
        " and result " + res0 + ".");
        args  = new IStream2();
        // The argument is written before the result, so the caller's rResult holds the echoed
        // argument in slot 0 and the return value in its last slot.
        args.write(arg0);
        args.write(res0);
        head  = new Header(0, tag, env.grp.myInfo());
        Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
          }
          break;
        case 2: {
        int[] arg0 = Refl.intArray(in.serialRead(int[].class));
        rp     = in.serialRead(rPointer.class);
        tag   = in.readInt();
        EvilArrayTest foo0 = (EvilArrayTest)Env.map.getObj((int)objID);
        int[] res0 = foo0.foo1 ( arg0 );
        Env.log.msg(Logger.DBG, "Method foo1 was called with arguments" + " arg0 = " + arg0 + "," +
        " and result " + res0 + ".");
        args  = new IStream2();
        args.write(arg0);
        args.write(res0);
        head  = new Header(0, tag, env.grp.myInfo());
        Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
          }
          break;
        case 3: {
        // The array is taken as Object[] and copied element by element into a DoubleDash[], the
        // exact type foo3 takes; an element of another type throws ClassCastException.
        Object[] rawArray=in.serialRead(DoubleDash[].class);
                DoubleDash[] arg0 = new DoubleDash[rawArray.length];
                for(int i = 0; i < rawArray.length; i++) {
                  arg0[i] = (DoubleDash)rawArray[i];
                }
        rp     = in.serialRead(rPointer.class);
        tag   = in.readInt();
        EvilArrayTest foo0 = (EvilArrayTest)Env.map.getObj((int)objID);
        DoubleDash[] res0 = foo0.foo3 ( arg0 );
        Env.log.msg(Logger.DBG, "Method foo3 was called with arguments" + " arg0 = " + arg0 + "," +
        " and result " + res0 + ".");
        args  = new IStream2();
        args.write(arg0);
        args.write(res0);
        head  = new Header(0, tag, env.grp.myInfo());
        Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);
          }
          break;
      }
    }

    Env.log.msg(Logger.DBG2, "Message Tag: " + tag);
  }

  /**
   * Resolution order: the process from use(), then the cached static proc, then a location found
   * through CTL_LOC and the locator, else the first entry of locs.txt.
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
          // This local proc shadows the static field, which is why the result below is stored
          // through EvilArrayTestCI.proc; the locator is asked for the location serving this
          // class's name.
          CTL.Process proc = new CTL.Process(loc);
          CTL_Locator.use(proc);
          CTL_Locator obj = new CTL_Locator();
          ClassInfo cinfo = new ClassInfo(EvilArrayTestCI.class);
          loc = obj.get(cinfo.fqcncs(), new AnyObj(0));
      // When the locator returns null the static proc stays null and the check below exits with
      // status 4.
      if (loc != null) EvilArrayTestCI.proc = new CTL.Process(loc);
      }
      else {
        // If the parsed list is empty, get(0) throws IndexOutOfBoundsException.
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

  /**
   * Falls back to home only when there is no delegate, as for instances built through the Object
   * constructor.
   */
  public PeerID peerID() {
      if (self != null) return self.peerID();
      return home;
  }

  /**
   * A process that is not alive is refused with a RuntimeException and proc2 keeps its old value.
   */
  public static void use(CTL.Process prc) {
      if (!prc.isAlive()) {
        throw new RuntimeException("Process " + prc + " not running.");
      }
      proc2 = prc;
  }

  /**
   * Returns null when no process has been chosen yet; it does not call proc(), so no lookup is
   * started.
   */
  public String toString() {
    if (proc2 != null) return proc2.toString();
      else if (proc != null) return proc.toString();
      else return null;
  }


}
