/*
 * Gives clients one type for reaching an Impl.Send object wherever it runs, and holds the server
 * side that executes calls on it. The constructor picks a delegate from the location's linkage:
 * SendRI for TCP and DMN, and SendLocal for LIB. Each send method forwards to that delegate.
 * proc() settles which process to use: one registered by use(), or else a cached one found through
 * CTL_LOC and a locator, or through the first line of locs.txt. The static accept reads a request,
 * creates or looks up the target in Env.map, and answers through Remote.answer.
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

import Impl.Send;

import ObreLio.ClassInfo;
import ObreLio.Refl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class SendCI extends RI {
  public String getBase() { return "Impl.Send"; }
  private static CTL.Process proc2 = null;
  private SendCI self = null;
  /**
   * This form needs proc(), which can end the JVM with exit code 2 or 4 when no location can be
   * found.
   */
  public SendCI() { this(proc()); }
  public SendCI(CTL.Process proc) {
    switch(proc.loc().linkage()) {
    case Location.TCP: self = new SendRI(proc); break;
    case Location.LIB: self = new SendLocal(); break;
    case Location.DMN: self = new SendRI(proc); break;
    // When no linkage matches, only a message is printed and self stays null.
    default: System.out.println("Critical error, no matching linkage for " + Location.linkage2str(proc.loc().linkage()) + ".");
    }
  }
  /**
   * This leaves self null and skips the linkage switch. SendLocal calls this form, which keeps the
   * LIB case from building another SendLocal without end.
   */
  public SendCI(Object init) {}
  public short[] send(short[] y) { return self.send(y); }
  public rResult send_rr(short[] y) { return self.send_rr(y); }
  public boolean[] send(boolean[] y) { return self.send(y); }
  public rResult send_rr(boolean[] y) { return self.send_rr(y); }
  public byte[] send(byte[] y) { return self.send(y); }
  public rResult send_rr(byte[] y) { return self.send_rr(y); }
  public char[] send(char[] y) { return self.send(y); }
  public rResult send_rr(char[] y) { return self.send_rr(y); }
  public double[] send(double[] y) { return self.send(y); }
  public rResult send_rr(double[] y) { return self.send_rr(y); }
  public float[] send(float[] y) { return self.send(y); }
  public rResult send_rr(float[] y) { return self.send_rr(y); }
  public int[] send(int[] y) { return self.send(y); }
  public rResult send_rr(int[] y) { return self.send_rr(y); }
  public long[] send(long[] y) { return self.send(y); }
  public rResult send_rr(long[] y) { return self.send_rr(y); }
  public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env)
  throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CTLException {
    rPointer rp = null;
    int tag = 0;
    Env.log.msg(Logger.DBG2, ohead + " " + objID);
    // Object ID 0 names no existing object. The only request handled on it is the constructor
    // call, whose function name ends in C and whose ID is 0.
    if(objID == 0) {
      Env.log.msg(Logger.DBG2, fid.toString());
      if(fid.name().endsWith("C") && fid.ID() == 0) {
        rp = in.serialRead(rPointer.class);
        tag = in.readInt();
        // A null parameter array selects Send's no-argument constructor. The new object's ID goes
        // back to the caller inside an rPointer that names this group.
        long ID = Env.map.createObj(Send.class.getDeclaredConstructor((Class[]) null), null);
        IStream2 args = new IStream2();
        args.write(new rPointer(ID, env.grp.myInfo()));
        Remote.answer(env.comm[id], new Header(0, tag, env.grp.myInfo()), rp.objID(), new Except(), args);
      }
    }
    else {
      Env.log.msg(Logger.DBG2, fid.toString());
      Send obj = (Send)Env.map.getObj((int)objID);
      Object arg0 = null, res0 = null;
      switch(fid.ID()) {
      // Function ID 0 carries a reference count, which is read and logged but never answered.
      case 0:
        int count = in.readInt();
        Env.log.msg(Logger.ERR, "STUB: RI.putRefCount() (Value: " + count + ")");
        return;
      // IDs 1 to 8 each select one send overload, in the order they are declared above, and Refl
      // turns the deserialized value into the typed array. Any other ID returns before anything
      // more is read.
      case 1: arg0 = Refl.shortArray(in.serialRead(short[].class)); break;
      case 2: arg0 = Refl.booleanArray(in.serialRead(boolean[].class)); break;
      case 3: arg0 = Refl.byteArray(in.serialRead(byte[].class)); break;
      case 4: arg0 = Refl.charArray(in.serialRead(char[].class)); break;
      case 5: arg0 = Refl.doubleArray(in.serialRead(double[].class)); break;
      case 6: arg0 = Refl.floatArray(in.serialRead(float[].class)); break;
      case 7: arg0 = Refl.intArray(in.serialRead(int[].class)); break;
      case 8: arg0 = Refl.longArray(in.serialRead(long[].class)); break;
      default: return;
      }
      // For a method call the argument comes first on the stream, then the reply pointer, then the
      // tag, so the reads must keep this order.
      rp = in.serialRead(rPointer.class);
      tag = in.readInt();
      switch(fid.ID()) {
      case 1: res0 = obj.send((short[])arg0); break;
      case 2: res0 = obj.send((boolean[])arg0); break;
      case 3: res0 = obj.send((byte[])arg0); break;
      case 4: res0 = obj.send((char[])arg0); break;
      case 5: res0 = obj.send((double[])arg0); break;
      case 6: res0 = obj.send((float[])arg0); break;
      case 7: res0 = obj.send((int[])arg0); break;
      case 8: res0 = obj.send((long[])arg0); break;
      }
      Env.log.msg(Logger.DBG, "Method send was called with arguments arg0 = " + arg0 + ", and result " + res0 + ".");
      IStream2 args = new IStream2();
      // The reply carries the argument as well as the result, in that order.
      args.write(arg0);
      args.write(res0);
      Remote.answer(env.comm[id], new Header(0, tag, env.grp.myInfo()), rp.objID(), new Except(), args);
    }
    // When objID is 0 but the request is not a constructor call, nothing is answered and the
    // logged tag is still 0.
    Env.log.msg(Logger.DBG2, "Message Tag: " + tag);
  }

  protected static CTL.Process proc() {
    if(SendCI.proc2 != null) return SendCI.proc2;
    if(SendCI.proc == null) {
      String CTL_LOC = System.getenv("CTL_LOC");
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
        // The locator is asked which location serves this class, using the name ClassInfo gives
        // for it. A null answer leaves proc unset and leads to exit code 4 below.
        loc = locator.get(new ClassInfo(SendCI.class).fqcncs(), new AnyObj(0));
        if(loc != null) SendCI.proc = new CTL.Process(loc);
      }
      else {
        LinkedList<Location> locs = Location.parseFile("locs.txt");
        SendCI.proc = new CTL.Process(locs.get(0));
      }
      if(SendCI.proc == null) {
        System.out.println("No matching resource found.");
        System.exit(4);
      }
    }
    return SendCI.proc;
  }

  public PeerID peerID() {
    // For a SendLocal, this class's private self is never set, so the answer is home.
    if(self != null) return self.peerID();
    return home;
  }

  public static void use(CTL.Process prc) {
    if(!prc.isAlive()) throw new RuntimeException("Process " + prc + " not running.");
    SendCI.proc2 = prc;
  }

  public String toString() {
    if(SendCI.proc2 != null) return SendCI.proc2.toString();
    if(SendCI.proc != null) return SendCI.proc.toString();
    return null;
  }
}
