/*
 * Gives callers one front for a Linalg solver, whether the solver runs in this JVM or in a remote
 * process, and also acts as the server-side dispatcher for remote calls. The constructor reads the
 * linkage of a process location and stores either a LinalgRI or a LinalgLocal in self, and each
 * solve method forwards to that object. On the serving side, the static accept decodes an incoming
 * call from its numeric FID. It either builds a new Linalg through reflection or runs a solve on
 * an object already registered in Env.map, then writes the answer back on the same channel. proc()
 * resolves which process to use, trying usedProc, then the cached proc, then the CTL_LOC variable
 * through a locator, then the first location listed in locs.txt.
 */
package galroVan;

import CTL.CCompat.AnyObj;
import CTL.CCompat.CArray;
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
import CTL.Types.Tupel;
import CTL.Types.rPointer;
import CTL.rResult;

import Impl.Linalg;

import ObreLio.ClassInfo;
import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class LinalgCI extends RI {
  /**
   * Fully qualified name of the implementation class that this front stands for.
   */
  public String getBase() { return "Impl.Linalg"; }

  /**
   * Set only by use(). While it is non-null, proc() and toString() take it before any other
   * source, for every instance created afterwards.
   */
  private static CTL.Process usedProc=null;
  // Actual RI reference for non-abstract class hierarchies
  private LinalgCI self=null;

  /**
   * Resolves the process through proc(), which can end the JVM when no location is found.
   */
  public LinalgCI () {
    this(proc());
  }

  public LinalgCI (CTL.Process proc) {
    // TCP and DMN both get a LinalgRI bound to proc, LIB gets an in-process LinalgLocal that
    // ignores proc, and any other linkage only prints a message.
    switch (proc.loc().linkage()) {
      case Location.TCP:
        self=new LinalgRI(proc);
        break;
      case Location.LIB:
        self=new LinalgLocal();
        break;
      case Location.DMN:
        self=new LinalgRI(proc);
        break;
      default:
        System.out.println("Critical error, no matching linkage for "+ Location.linkage2str(proc.loc().linkage())+".");
        break;
    }
  }

  // pseudo empty constructor prevents creation of a new object on the server side
  public LinalgCI (Object obj) {  }

  /** The stubs of all callable methods. */
  public CArray<Double> solve_LU (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    // Each stub returns whatever self returns, so local and remote callers see the same signature.
    return self.solve_LU(matrix, rhs);
  }

  /**
   * The _rr variants hand back the rResult from self unchanged instead of the array.
   */
  public rResult solve_LU_rr (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_LU_rr(matrix, rhs);
  }

  public CArray<Double> solve_QR (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_QR(matrix, rhs);
  }

  public rResult solve_QR_rr (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_QR_rr(matrix, rhs);
  }

  // aux (in/out) receives the residual rhs - matrix * result.
  public CArray<Double> solve_QR_ls (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs, CArray<Double> aux) {
    // aux goes to self as is, so a remote implementation must copy the returned residual back into
    // it.
    return self.solve_QR_ls(matrix, rhs, aux);
  }

  public rResult solve_QR_ls_rr (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs, CArray<Double> aux) {
    return self.solve_QR_ls_rr(matrix, rhs, aux);
  }

  public CArray<Double> solve_QRPT (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_QRPT(matrix, rhs);
  }

  public rResult solve_QRPT_rr (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_QRPT_rr(matrix, rhs);
  }

  public CArray<Double> solve_SV (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_SV(matrix, rhs);
  }

  public rResult solve_SV_rr (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_SV_rr(matrix, rhs);
  }

  public CArray<Double> solve_cholesky (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_cholesky(matrix, rhs);
  }

  public rResult solve_cholesky_rr (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_cholesky_rr(matrix, rhs);
  }

  public CArray<Double> solve_HH (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_HH(matrix, rhs);
  }

  public rResult solve_HH_rr (Tupel<Long, CArray<Double>> matrix, CArray<Double> rhs) {
    return self.solve_HH_rr(matrix, rhs);
  }

  /** Discover the method context.
  * The server does not know the method name, only a numeric identification number.
  * The actual code is the stub code for all callable methods (inline).
  * @param fid The combined class and method ID.
  * @param objID The global object reference.
  * @param id The ID of the channel. */
  public static void accept (OIStream in, Header ohead, long objID, FID fid, int id, Env env)
    throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException,
           NoSuchMethodException, InvocationTargetException, CTLException {
    // Declared once and reused by every case; each case fills only the ones it reads.
    int refCount;
    Tupel<Long, CArray<Double>> matrix;
    CArray<Double> rhs;
    CArray<Double> aux;
    Class[] ctorTypes=null;
    Header head=null;
    long ID=0;
    int tag=0;

    IStream2 reply=null;
    rPointer rp=null;
    OOStream out=null;
    // Both results are discarded.
    env.comm[0].pid().host();
    env.comm[0].pid().port();

    env.log.msg(Logger.DBG2,ohead+" "+objID);

    if (objID==0) { // No object reference, query constructor
      // The last character of the FID name picks the category, for example a name ending in 'C'
      // goes to the constructor branch. An empty name throws StringIndexOutOfBoundsException here.
      char c=fid.name().charAt(fid.name().length()-1);
      env.log.msg(Logger.DBG2,new Integer(c).toString());
      env.log.msg(Logger.DBG2,fid.toString());
      switch (c) {
      case 'S': // static methods here
        // No case exists, so a static call reads nothing from in and sends no answer.
        switch (fid.ID()) {
        } // end switch (fid.ID())
        break;
      case 'C': // constructors here
        switch (fid.ID()) {
          case 0: { // Constructor ''
            Object params[]=null;
            // The stream order is fixed: the reply rPointer first, then the int tag, and the
            // caller must write them in the same order.
            rp=in.serialRead(rPointer.class); // Expect rPointer to new Object
            env.log.msg(Logger.DBG,rp + "");
            tag=in.readInt();
            // A null parameter-type array makes getDeclaredConstructor look up the no-argument
            // constructor, matching the null params passed to createObj.
            ctorTypes=null;
            // Create the constructor, which is to be executed.
            Constructor<?> ctor=Linalg.class.getDeclaredConstructor(ctorTypes);
            // Create the object on this side, where the constructor was called.
            ID=Env.map.createObj(ctor,params);
            // Create object reference for answer.
            reply=new IStream2();
            // The reply carries the new object's map ID together with this peer's info, so the
            // client can address later calls to it.
            reply.write(new rPointer(ID,env.grp.myInfo()));
            // Create answer header, containing the result of the remote constructor call.
            head=new Header(0,tag,env.grp.myInfo());
            // Send answer to lokal constructor.
            Remote.answer(env.comm[id],head,rp.objID(),new Except(),reply);
          } // end case 
          break;
        } // end switch (fid.ID())
        break;
      } // end switch c
    } else { // Methods called with an actual object reference
      env.log.msg(Logger.DBG2,fid.toString());
      // Method IDs 1 to 7 map in order to solve_LU, solve_QR, solve_QR_ls, solve_QRPT, solve_SV,
      // solve_cholesky and solve_HH.
      switch (fid.ID()) {
        case 0: {
          // Only the count is read and logged; no rPointer or tag is read and no answer is sent.
          refCount=in.readInt();
          env.log.msg(Logger.ERR,"STUB: RI.putRefCount() (Value: "+refCount+")");
        }
        break;
        case 1: {
          // Arguments come in declaration order, each decoded against an explicit generic type
          // tree, followed by the reply rPointer and the tag.
          matrix = (Tupel)in.serialRead(new ObreLio.TypeTree("CTL.Types.Tupel<java.lang.Long,CTL.CCompat.CArray<java.lang.Double>>"));
          rhs = (CArray)in.serialRead(new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>"));
          rp=in.serialRead(rPointer.class);
          tag=in.readInt();
          // objID is narrowed to int for the map lookup, so an ID above Integer.MAX_VALUE would
          // wrap to a different key.
          Linalg obj = (Linalg)Env.map.getObj((int)objID);
          CArray<Double> result = obj.solve_LU(matrix, rhs);
          env.log.msg(Logger.DBG,"Method "+"solve_LU"+" was called with arguments "+"arg0 = "+matrix+","+" arg1 = "+rhs+","+" and result "+result+".");
          reply=new IStream2();
          // Only the result array goes into the reply, and the matrix and rhs are not echoed back.
          reply.write(result);
          head=new Header(0,tag,env.grp.myInfo());
          Remote.answer(env.comm[id],head,rp.objID(),new Except(),reply);
        } // end case 
        break;
        case 2: {
          matrix = (Tupel)in.serialRead(new ObreLio.TypeTree("CTL.Types.Tupel<java.lang.Long,CTL.CCompat.CArray<java.lang.Double>>"));
          rhs = (CArray)in.serialRead(new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>"));
          rp=in.serialRead(rPointer.class);
          tag=in.readInt();
          Linalg obj = (Linalg)Env.map.getObj((int)objID);
          CArray<Double> result = obj.solve_QR(matrix, rhs);
          env.log.msg(Logger.DBG,"Method "+"solve_QR"+" was called with arguments "+"arg0 = "+matrix+","+" arg1 = "+rhs+","+" and result "+result+".");
          reply=new IStream2();
          reply.write(result);
          head=new Header(0,tag,env.grp.myInfo());
          Remote.answer(env.comm[id],head,rp.objID(),new Except(),reply);
        } // end case 
        break;
        case 3: {
          matrix = (Tupel)in.serialRead(new ObreLio.TypeTree("CTL.Types.Tupel<java.lang.Long,CTL.CCompat.CArray<java.lang.Double>>"));
          rhs = (CArray)in.serialRead(new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>"));
          // aux is read as a third array after rhs, in the same position it has in the signature.
          aux = (CArray)in.serialRead(new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>"));
          rp=in.serialRead(rPointer.class);
          tag=in.readInt();
          Linalg obj = (Linalg)Env.map.getObj((int)objID);
          CArray<Double> result = obj.solve_QR_ls(matrix, rhs, aux);
          env.log.msg(Logger.DBG,"Method "+"solve_QR_ls"+" was called with arguments "+"arg0 = "+matrix+","+" arg1 = "+rhs+","+" arg2 = "+aux+","+" and result "+result+".");
          reply=new IStream2();
          // aux is written before the result, so the caller must read the updated aux first and
          // the solution second.
          reply.write(aux);
          reply.write(result);
          head=new Header(0,tag,env.grp.myInfo());
          Remote.answer(env.comm[id],head,rp.objID(),new Except(),reply);
        } // end case 
        break;
        case 4: {
          matrix = (Tupel)in.serialRead(new ObreLio.TypeTree("CTL.Types.Tupel<java.lang.Long,CTL.CCompat.CArray<java.lang.Double>>"));
          rhs = (CArray)in.serialRead(new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>"));
          rp=in.serialRead(rPointer.class);
          tag=in.readInt();
          Linalg obj = (Linalg)Env.map.getObj((int)objID);
          CArray<Double> result = obj.solve_QRPT(matrix, rhs);
          env.log.msg(Logger.DBG,"Method "+"solve_QRPT"+" was called with arguments "+"arg0 = "+matrix+","+" arg1 = "+rhs+","+" and result "+result+".");
          reply=new IStream2();
          reply.write(result);
          head=new Header(0,tag,env.grp.myInfo());
          Remote.answer(env.comm[id],head,rp.objID(),new Except(),reply);
        } // end case 
        break;
        case 5: {
          matrix = (Tupel)in.serialRead(new ObreLio.TypeTree("CTL.Types.Tupel<java.lang.Long,CTL.CCompat.CArray<java.lang.Double>>"));
          rhs = (CArray)in.serialRead(new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>"));
          rp=in.serialRead(rPointer.class);
          tag=in.readInt();
          Linalg obj = (Linalg)Env.map.getObj((int)objID);
          CArray<Double> result = obj.solve_SV(matrix, rhs);
          env.log.msg(Logger.DBG,"Method "+"solve_SV"+" was called with arguments "+"arg0 = "+matrix+","+" arg1 = "+rhs+","+" and result "+result+".");
          reply=new IStream2();
          reply.write(result);
          head=new Header(0,tag,env.grp.myInfo());
          Remote.answer(env.comm[id],head,rp.objID(),new Except(),reply);
        } // end case 
        break;
        case 6: {
          matrix = (Tupel)in.serialRead(new ObreLio.TypeTree("CTL.Types.Tupel<java.lang.Long,CTL.CCompat.CArray<java.lang.Double>>"));
          rhs = (CArray)in.serialRead(new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>"));
          rp=in.serialRead(rPointer.class);
          tag=in.readInt();
          Linalg obj = (Linalg)Env.map.getObj((int)objID);
          CArray<Double> result = obj.solve_cholesky(matrix, rhs);
          env.log.msg(Logger.DBG,"Method "+"solve_cholesky"+" was called with arguments "+"arg0 = "+matrix+","+" arg1 = "+rhs+","+" and result "+result+".");
          reply=new IStream2();
          reply.write(result);
          head=new Header(0,tag,env.grp.myInfo());
          Remote.answer(env.comm[id],head,rp.objID(),new Except(),reply);
        } // end case 
        break;
        case 7: {
          matrix = (Tupel)in.serialRead(new ObreLio.TypeTree("CTL.Types.Tupel<java.lang.Long,CTL.CCompat.CArray<java.lang.Double>>"));
          rhs = (CArray)in.serialRead(new ObreLio.TypeTree("CTL.CCompat.CArray<java.lang.Double>"));
          rp=in.serialRead(rPointer.class);
          tag=in.readInt();
          Linalg obj = (Linalg)Env.map.getObj((int)objID);
          CArray<Double> result = obj.solve_HH(matrix, rhs);
          env.log.msg(Logger.DBG,"Method "+"solve_HH"+" was called with arguments "+"arg0 = "+matrix+","+" arg1 = "+rhs+","+" and result "+result+".");
          reply=new IStream2();
          reply.write(result);
          head=new Header(0,tag,env.grp.myInfo());
          Remote.answer(env.comm[id],head,rp.objID(),new Except(),reply);
        } // end case 
        break;
      }
    }
    // tag is still 0 on paths that never read one, such as the refCount case or an unmatched ID.
    env.log.msg(Logger.DBG2,"Message Tag: "+tag);
  } // end accept

  /** The following function unifies the access to RIs. */
  protected static CTL.Process proc () {
    String CTL_LOC;

    // A process chosen through use() overrides every lookup below.
    if (usedProc!=null) return usedProc;
    // After the first successful resolution proc is reused, so CTL_LOC and locs.txt are read only
    // once.
    if (proc==null) { 
      CTL_LOC=System.getenv("CTL_LOC");
      if (CTL_LOC!=null) { 
        Location loc=null;
        // An unparsable CTL_LOC ends the JVM with exit status 2.
        try { loc=new Location(CTL_LOC); }
        catch (RuntimeException e) {
          System.out.println("CTL_LOC = '"+CTL_LOC+"' is not a valid location.");
          System.exit(2);
        }
        // This first process serves only to reach the locator, which is then asked for a location
        // offering this class; the process actually used is built from that answer.
        proc=new CTL.Process(loc);
        CTL_Locator.use(proc);
        CTL_Locator locator=new CTL_Locator();
        ClassInfo cinfo=new ClassInfo(LinalgCI.class);
        loc=locator.get(cinfo.fqcncs(),new AnyObj(0));
        // A null answer from the locator leaves proc null, which leads to exit status 4 below.
        if (loc!=null) proc=new CTL.Process(loc); else proc=null;
      } else {
        // Without CTL_LOC the first entry in locs.txt is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        LinkedList<Location> locs=Location.parseFile("locs.txt");
        proc=new CTL.Process(locs.get(0));
      }
      if (proc==null) {
        System.out.println("No matching resource found.");
        System.exit(4);
      }
    }
    return proc;
  } // end proc

  /** Get the remote process id of this object */
  public CTL.Types.PeerID peerID () {
    // Prefers the peer of the wrapped implementation and falls back to home when self was never
    // set.
    if (self!=null) { return self.peerID(); }
    else { return this.home; }
  }

  /** Use the given process for subsequently created RIs. */
  public static void use (CTL.Process prc) {
    // Rejects a process that is not running, so usedProc never points to a dead one at the time it
    // is set.
    if (! prc.isAlive()) throw new RuntimeException("Process "+prc+" not running.");
    usedProc=prc;
  }

  /** Return an identification string. Useful for debugging. */
  public String toString () {
    // Same precedence as proc(); returns null when neither process has been resolved yet.
    if (usedProc!=null) return usedProc.toString();
    if (proc!=null) return proc.toString();
    return null;
  }
} // end class LinalgCI
