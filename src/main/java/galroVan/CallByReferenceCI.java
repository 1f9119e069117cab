/*
 * A client class for the CallByReference component. It chooses a delegate by the linkage of a
 * process, which can be a remote proxy or an in-process CallByReferenceLocal. Its static accept
 * method serves incoming messages. proc() finds the process once and caches it. If use() has been
 * called, the process it set comes first.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.Env;
import CTL.Logger;
import CTL.RI;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.Except;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.PeerID;
import CTL.Types.rPointer;
import CTL.rResult;

import Impl.CallByReference;
import Impl.Types.MyRef;

import ObreLio.ClassInfo;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class CallByReferenceCI extends RI {
  public String getBase() { return "Impl.CallByReference"; }
  /**
   * The process set by use(). It is static, so it holds for every instance.
   */
  private static CTL.Process proc2 = null;
  /**
   * The delegate that test and test_rr forward to. The Object constructor leaves it unset.
   */
  private CallByReferenceCI self = null;
  public CallByReferenceCI() { this(proc()); }
  public CallByReferenceCI(CTL.Process proc) {
    // TCP and DMN both use the remote proxy. LIB runs the component in this process. Any other
    // linkage only prints a message.
    switch(proc.loc().linkage()) {
    case Location.TCP: self = new CallByReferenceRI(proc); break;
    case Location.LIB: self = new CallByReferenceLocal(); break;
    case Location.DMN: self = new CallByReferenceRI(proc); break;
    default: System.out.println("Critical error, no matching linkage for " + Location.linkage2str(proc.loc().linkage()) + ".");
    }
  }
  /**
   * This constructor does nothing. Subclasses such as CallByReferenceLocal use it so that building
   * them neither looks up a process nor builds another delegate.
   */
  public CallByReferenceCI(Object init) {}
  public MyRef test(MyRef arg0) { return self.test(arg0); }
  public rResult test_rr(MyRef arg0) { return self.test_rr(arg0); }
  public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env)
  throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CTLException {
    rPointer rp = null;
    int tag = 0;
    IStream2 args = null;
    Env.log.msg(Logger.DBG2, ohead + " " + objID);
    // An objID of 0 addresses the class and not an object. A name ending in "C" with function ID 0
    // asks to construct an object.
    if(objID == 0) {
      Env.log.msg(Logger.DBG2, fid.toString());
      if(fid.name().endsWith("C") && fid.ID() == 0) {
        // The reply pointer and the tag must be read in this order, as the sender wrote them.
        rp = in.serialRead(rPointer.class);
        tag = in.readInt();
        // The CallByReference is built with its no-argument constructor. The reply carries its new
        // ID and this peer's info.
        long ID = Env.map.createObj(CallByReference.class.getDeclaredConstructor((Class[]) null), null);
        args = new IStream2();
        args.write(new rPointer(ID, env.grp.myInfo()));
        Remote.answer(env.comm[id], new Header(0, tag, env.grp.myInfo()), rp.objID(), new Except(), args);
      }
    }
    else {
      Env.log.msg(Logger.DBG2, fid.toString());
      switch(fid.ID()) {
      case 0:
        int count = in.readInt();
        Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: " + count + ")");
        break;
      case 1:
        // The argument comes first, then the reply pointer, then the tag.
        MyRef arg0 = in.serialRead(MyRef.class);
        rp = in.serialRead(rPointer.class);
        tag = in.readInt();
        MyRef res0 = ((CallByReference)Env.map.getObj((int)objID)).test(arg0);
        Env.log.msg(Logger.DBG, "Method test was called with arguments arg0 = " + arg0 + ", and result " + res0 + ".");
        args = new IStream2();
        // Both the argument and the result are written back, so the caller sees the change. For
        // example, a MyRef holding 5 returns 6 in both slots, because test changes the argument
        // and also returns it.
        args.write(arg0);
        args.write(res0);
        Remote.answer(env.comm[id], new Header(0, tag, env.grp.myInfo()), rp.objID(), new Except(), args);
        break;
      }
    }
    Env.log.msg(Logger.DBG2, "Message Tag: " + tag);
  }

  /**
   * The order of choice is: the process set by use(), then the cached proc, and only then a
   * lookup. The lookup uses the CTL_LOC variable together with CTL_Locator. Without that variable,
   * it uses the first entry of locs.txt.
   */
  protected static CTL.Process proc() {
    if(CallByReferenceCI.proc2 != null) return CallByReferenceCI.proc2;
    if(CallByReferenceCI.proc == null) {
      String CTL_LOC = System.getenv("CTL_LOC");
      if(CTL_LOC != null) {
        Location loc = null;
        try { loc = new Location(CTL_LOC); }
        catch(RuntimeException e) {
          System.out.println("CTL_LOC = '" + CTL_LOC + "' is not a valid location.");
          // An invalid CTL_LOC ends the program with exit code 2. A failed lookup ends it with
          // exit code 4.
          System.exit(2);
        }
        CTL.Process proc = new CTL.Process(loc);
        CTL_Locator.use(proc);
        CTL_Locator locator = new CTL_Locator();
        loc = locator.get(new ClassInfo(CallByReferenceCI.class).fqcncs(), new AnyObj(0));
        if(loc != null) CallByReferenceCI.proc = new CTL.Process(loc);
      }
      else {
        LinkedList<Location> locs = Location.parseFile("locs.txt");
        CallByReferenceCI.proc = new CTL.Process(locs.get(0));
      }
      if(CallByReferenceCI.proc == null) {
        System.out.println("No matching resource found.");
        System.exit(4);
      }
    }
    return CallByReferenceCI.proc;
  }

  public PeerID peerID() {
    if(self != null) return self.peerID();
    return home;
  }

  public static void use(CTL.Process prc) {
    // Only a running process is accepted. The call throws before anything is changed.
    if(!prc.isAlive()) throw new RuntimeException("Process " + prc + " not running.");
    CallByReferenceCI.proc2 = prc;
  }

  public String toString() {
    if(CallByReferenceCI.proc2 != null) return CallByReferenceCI.proc2.toString();
    if(CallByReferenceCI.proc != null) return CallByReferenceCI.proc.toString();
    return null;
  }
}
