/*
 * Remote proxy for Impl.Hello. The constructor asks the process to create an instance, waits for
 * the reply and adopts the returned object and peer IDs. sayHello and sayHello_rr then send
 * function 1 to that object. Each call registers an rResult in Env.map as the reply slot and
 * passes an rPointer to it, and the answer arrives in that slot.
 */
package galroVan;

import CTL.Comm.Communicator;
import CTL.Env;
import CTL.Logger;
import CTL.RUtil;
import CTL.Remote;
import CTL.Streams.IStream2;
import CTL.Streams.OIStream;
import CTL.Types.CTLException;
import CTL.Types.FID;
import CTL.Types.Header;
import CTL.Types.rPointer;
import CTL.rResult;

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class HelloRI extends HelloCI {
  public String getBase() { return "Impl.Hello"; }
  public HelloRI(CTL.Process proc) {
    // Uses the parent's no-op constructor so no second delegate is made; this object is itself the
    // remote end.
    super((Object)null);
    Env env = proc.getEnv();
    // Kept for the methods below, which send on this process's communicator.
    homeProc = proc;
    try {
      // Function 0 with a name ending in 'C', sent to object 0, reaches the constructor branch of
      // HelloCI.accept. The remote constructor takes no arguments, so params stays empty.
      FID fid = new FID((short) 0, "galroVan::HelloRI:0C");
      // Here rResult is built from a single TypeTree rather than an array, because the only
      // expected value is an rPointer.
      Class clazz = Class.forName("ObreLio.TypeTree");
      Constructor constr = rResult.class.getConstructor(clazz);
      Object[] vals = new Object[1];
      vals[0] = new TypeTree(rPointer.class);
      long objID = Env.map.createObj(constr, vals);
      IStream2 params = new IStream2();
      Communicator comm = env.comm[proc.ID()];
      Header head = new Header(0, Remote.RMI, env.grp.myInfo());
      rPointer rp = new rPointer(objID, env.grp.myInfo());
      Remote.call(comm, head, 0, fid, params, rp);
      rResult result = (rResult)Env.map.getObj((int) objID);
      if(result == null) {
        Env.log.msg(Logger.ERR, "No data was received.");
        throw new RuntimeException("No data was received.");
      }
      // Spins until the newest result slot, index results() - 1, is filled; with one expected
      // result that is slot 0.
      while(!result.received(result.results() - 1)) {}
      rPointer ptr = (rPointer) result.ObjectValue(result.results() - 1);
      // From here on, objID() and peerID identify the remote Impl.Hello. If any step above throws,
      // they are not set and the error is only logged.
      this.setObjID(ptr.objID());
      this.setPeerID(ptr.peerID());
      Env.log.msg(Logger.ERR, "Object created with ObjectID " + this.objID() + ".");
    }
    catch(Exception e) {
      Env.log.msg(Logger.ERR, "Constructor wrapper:");
      RUtil.except(e);
    }
  }
  public String sayHello() {
    String res = null;
    CTL.Process proc = homeProc;
    Env env = proc.getEnv();
    try {
      // Refuses to send when the constructor never obtained an ID; res then stays null.
      if(this.objID() == -1) throw new Exception("ObjectID not set!");
      Class clazz = (new TypeTree[0]).getClass();
      Constructor constr = rResult.class.getConstructor(clazz);
      Object[] vals = new Object[1];
      vals[0] = new TypeTree[1];
      ((Object[]) vals[0])[0] = new TypeTree(java.lang.String.class);
      long objID = Env.map.createObj(constr, vals);
      IStream2 params = new IStream2();
      Communicator comm = env.comm[proc.ID()];
      FID fid = new FID((short) 1,"");
      Header head = new Header(0, Remote.RMI, env.grp.myInfo());
      rPointer rp = new rPointer(objID, env.grp.myInfo());
      Remote.call(comm, head, this.objID(), fid, params, rp);
      rResult result = (rResult)Env.map.getObj((int) objID);
      // Blocks the caller until the answer arrives, unlike sayHello_rr.
      while(!result.received(result.results() - 1)) {}
      res = result.StringValue(result.results() - 1);
      Env.log.msg(Logger.DBG2, "rResult: " + (result.results() - 1) + " used.");
    }
    catch(Exception e) {
      Env.log.msg(Logger.ERR, "Wrapper:");
      RUtil.except(e);
    }
    return res;
  }

  public rResult sayHello_rr() {
    rResult res = null;
    CTL.Process proc = homeProc;
    Env env = proc.getEnv();
    try {
      if(this.objID() == -1) throw new Exception("ObjectID not set!");
      Class clazz = (new TypeTree[0]).getClass();
      Constructor constr = rResult.class.getConstructor(clazz);
      Object[] vals = new Object[1];
      vals[0] = new TypeTree[1];
      ((Object[]) vals[0])[0] = new TypeTree(java.lang.String.class);
      long objID = Env.map.createObj(constr, vals);
      IStream2 params = new IStream2();
      Communicator comm = env.comm[proc.ID()];
      FID fid = new FID((short) 1,"");
      Header head = new Header(0, Remote.RMI, env.grp.myInfo());
      rPointer rp = new rPointer(objID, env.grp.myInfo());
      Remote.call(comm, head, this.objID(), fid, params, rp);
      // Returns the reply slot right after sending. The caller must wait until received(results()
      // - 1) is true before reading the string.
      res = (rResult)Env.map.getObj((int) objID);
    }
    catch(Exception e) {
      Env.log.msg(Logger.ERR, "rResult wrapper:");
      RUtil.except(e);
    }
    return res;
  }

  public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env)
  throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CTLException {
      // Server-side handling is shared with HelloCI, which holds the dispatch.
      HelloCI.accept(in, ohead, objID, fid, id, env);
  }
}
