/*
 * Client facade and server dispatcher for Impl.Hello. A HelloCI built with a process sends each
 * call to an inner self chosen by the process's linkage: a HelloRI for TCP and DMN, and a
 * HelloLocal for LIB. On the serving side, accept decodes an incoming request. Object ID 0 with a
 * 'C' name creates a new Impl.Hello and answers with a pointer to it, while a non-zero ID runs
 * sayHello on the registered object and answers with the string. The static proc() picks the
 * process used by the no-argument constructor and prefers one set through use().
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
import CTL.Types.CTLException;
import CTL.Types.Except;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.Location;
import CTL.Types.PeerID;
import CTL.Types.rPointer;
import CTL.rResult;

import Impl.Hello;

import ObreLio.ClassInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class HelloCI extends RI {
  public String getBase() { return "Impl.Hello"; }
  private static CTL.Process proc2 = null;
  private HelloCI self = null;
  public HelloCI() { this(HelloCI.proc()); }
  public HelloCI(CTL.Process proc) {
    switch(proc.loc().linkage()) {
    case Location.TCP: self = new HelloRI(proc); break;
    case Location.LIB: self = new HelloLocal(); break;
    case Location.DMN: self = new HelloRI(proc); break;
    default: System.out.println("Critical error, no matching linkage for " + Location.linkage2str(proc.loc().linkage()) + ".");
    }
  }
  /**
   * Does no setup. HelloRI calls it so that building a HelloRI does not create another delegate
   * and recurse through the linkage switch.
   */
  public HelloCI(Object init) {}
  public String sayHello() { return self.sayHello(); }
  public rResult sayHello_rr() { return self.sayHello_rr(); }
  public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env)
  throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CTLException {
    Class[] args = null;
    Constructor constr = null;
    Header head = null;
    long ID = 0;
    int tag = 0;
    Object[] vals = null;
    IStream2 params = null;
    rPointer rp = null;
    OOStream answ = null;
    env.comm[0].pid().host();
    env.comm[0].pid().port();
    Env.log.msg(Logger.DBG2, ohead + " " + objID);
    // Object 0 stands for the class itself: the last character of the function name picks static
    // ('S') or constructor ('C') calls.
    if(objID == 0) {
      char c = fid.name().charAt(fid.name().length() - 1);
      Env.log.msg(Logger.DBG2, Integer.toString(c));
      Env.log.msg(Logger.DBG2, fid.toString());
      switch(c) {
      case 'S':
        switch(fid.ID()) {
        }
        break;
      case 'C':
        switch(fid.ID()) {
        case 0:
          vals = null;
          // The reply pointer and the message tag are read before any arguments, and the tag is
          // copied into the answer header.
          rp = in.serialRead(rPointer.class);
          Env.log.msg(Logger.DBG, "" + rp);
          tag = in.readInt();
          args = null;
          constr = Hello.class.getDeclaredConstructor(args);
          // The new instance is registered in Env.map. Its ID, paired with this peer's info, is
          // written back to the reply slot rp.objID(), where HelloRI's constructor reads it as an
          // rPointer.
          ID = Env.map.createObj(constr, vals);
          params = new IStream2();
          params.write(new rPointer(ID, env.grp.myInfo()));
          head = new Header(0, tag, env.grp.myInfo());
          Remote.answer(env.comm[id], head, rp.objID(), new Except(), params);
          break;
        }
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
        rp = in.serialRead(rPointer.class);
        tag = in.readInt();
        // The target is the object the caller's proxy was bound to at construction. Function 1 is
        // sayHello, matching the ID HelloRI sends.
        Impl.Hello foo0 = ((Impl.Hello)Env.map.getObj((int)objID));
        String res0 = foo0.sayHello();
        Env.log.msg(Logger.DBG, "Method sayHello was called with arguments and result " + res0 + ".");
        params = new IStream2();
        params.write(res0);
        head = new Header(0, tag, env.grp.myInfo());
        Remote.answer(env.comm[id], head, rp.objID(), new Except(), params);
        break;
      }
    }
    Env.log.msg(Logger.DBG2, "Message Tag: " + tag);
  }

  protected static CTL.Process proc() {
    // Resolution order: a process set by use(), then the cached proc, then a fresh lookup.
    if(HelloCI.proc2 != null) return HelloCI.proc2;
    if(HelloCI.proc == null) {
      String CTL_LOC = System.getenv("CTL_LOC");
      // When CTL_LOC is set, that location hosts a locator that is asked for a resource matching
      // this class. A value that cannot be parsed exits with status 2.
      if(CTL_LOC != null) {
        Location loc = null;
        try { loc = new Location(CTL_LOC); } 
        catch(RuntimeException e) { 
          System.out.println("CTL_LOC = '" + CTL_LOC + "' is not a valid location.");
          System.exit(2);
        }
        CTL.Process proc = new CTL.Process(loc);
        CTL_Locator.use(proc);
        CTL_Locator locator = new CTL_Locator();
        ClassInfo CI = new ClassInfo(HelloCI.class);
        loc = locator.get(CI.fqcncs(),new AnyObj(0));
        if(loc != null) HelloCI.proc = new CTL.Process(loc);
      } 
      else {
        // Without CTL_LOC, the first entry in locs.txt is used.
        LinkedList<Location> locs = Location.parseFile("locs.txt");
        HelloCI.proc = new CTL.Process(locs.get(0));
      }
      // Only reachable when the locator returned no location, for example CTL_LOC set but nothing
      // registered for this class; exits with status 4.
      if(HelloCI.proc == null) { 
        System.out.println("No matching resource found.");
        System.exit(4);
      }
    }
    return HelloCI.proc;
  }

  public PeerID peerID() { 
    // A delegating facade reports its delegate's peer. A HelloRI, whose self stays null, reports
    // its own home.
    if(self!=null) return self.peerID();
    return home; 
  }

  public static void use(CTL.Process prc) {
    // Only a running process is accepted. Once set, it takes precedence in proc() for every later
    // no-argument construction, because the field is static.
    if(!prc.isAlive()) {
      throw new RuntimeException("Process " + prc + " not running.");
    }
    HelloCI.proc2 = prc;
  }

  public String toString() {
    // Follows proc()'s order of preference but never triggers a lookup; returns null when neither
    // process is set.
    if(HelloCI.proc2!=null) return HelloCI.proc2.toString();
    if(HelloCI.proc!=null) return HelloCI.proc.toString();
    return null;
  }
}
