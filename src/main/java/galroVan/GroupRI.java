/*
 * Sends notifications from this process to a remote group object. recvTermination forwards a
 * sender and a reason to the object this proxy is bound to, and recvException forwards a message
 * as a static call. Each send registers an rResult in Env.map as the reply slot and passes an
 * rPointer to it with the call. It then returns without waiting for any reply. Incoming messages
 * are handed to GroupCI.accept.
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
import CTL.Types.PeerID;
import CTL.Types.rPointer;
import CTL.rResult;

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class GroupRI extends GroupCI {
  public String getBase() { return "CTL.Group"; }
  /**
   * The cast selects the parent's Object-typed constructor.
   */
  public GroupRI() { super((Object)null) ; }
  public void recvTermination(PeerID sender, String reason) {
    CTL.Process proc = proc();
    Env env = proc.getEnv();
    try {
      // A proxy whose object ID is still -1 is not bound to a remote object, so the call is
      // refused and only logged by the catch below.
      if(this.objID() == -1) throw new Exception("ObjectID not set!");
      Class clazz = (new TypeTree[0]).getClass();
      Constructor constr = rResult.class.getConstructor(clazz);
      Object[] vals = new Object[1];
      // The reply slot's type list names the values in the order they are written, PeerID then
      // String, followed by Void.
      vals[0] = new TypeTree[3];
      ((Object[]) vals[0])[0] = new TypeTree(PeerID.class);
      ((Object[]) vals[0])[1] = new TypeTree(java.lang.String.class);
      ((Object[]) vals[0])[2] = new TypeTree(java.lang.Void.class);
      long objID = Env.map.createObj(constr, vals);
      IStream2 params = new IStream2();
      params.write(sender);
      params.write(reason);
      Communicator comm = env.comm[proc.ID()];
      // The call goes to objID() rather than object 0, so it addresses the bound instance with
      // function 3 and an empty name.
      FID fid = new FID((short) 3, "");
      Header head = new Header(0, Remote.RMI, env.grp.myInfo());
      rPointer rp = new rPointer(objID, env.grp.myInfo());
      Remote.call(comm, head, objID(), fid, params, rp);
    }
    catch(Exception e) {
      Env.log.msg(Logger.ERR, "Wrapper:");
      RUtil.except(e);
    }
  }

  /**
   * Overload that resolves the process through proc().
   */
  public static void recvException(String msg) { GroupRI.recvException(GroupRI.proc(), msg); } 
  public static void recvException(CTL.Process proc, String msg) {
    try {
      // Without a process there is no communicator to send on. The RuntimeException is caught
      // below, so callers never see it thrown.
      if(proc == null) {
        Env.log.msg(Logger.ERR, "No remote process locator defined.");
        throw new RuntimeException("No remote process locator defined.");
      }
      Env env = proc.getEnv();
      Class clazz = (new TypeTree[0]).getClass();
      Constructor constr = rResult.class.getConstructor(clazz);
      Object[] vals = new Object[1];
      vals[0] = new TypeTree[2];
      ((Object[]) vals[0])[0] = new TypeTree(java.lang.String.class);
      ((Object[]) vals[0])[1] = new TypeTree(java.lang.Void.class);
      long objID = Env.map.createObj(constr, vals);
      IStream2 params = new IStream2();
      params.write(msg);
      Communicator comm = env.comm[proc.ID()];
      // The name ends in 'S' and the target is object 0, which is the form HelloCI.accept treats
      // as a static call; it selects function 1.
      FID fid = new FID((short) 1, "galroVan::GroupRI:1S");
      Header head = new Header(0, Remote.RMI, env.grp.myInfo());
      rPointer rp = new rPointer(objID, env.grp.myInfo());
      Remote.call(comm, head, 0, fid, params, rp);
    }
    catch(Exception e) {
      Env.log.msg(Logger.ERR, "Wrapper:");
      RUtil.except(e);
    }
  }

  /**
   * Server-side entry point; all decoding is done by GroupCI.accept.
   */
  public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env)
  throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CTLException {
    GroupCI.accept(in, ohead, objID, fid, id, env);
  }
}
