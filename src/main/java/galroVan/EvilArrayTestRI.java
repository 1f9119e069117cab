/*
 * Remote proxy for an EvilArrayTest living in another process. The constructor asks the remote
 * side to build the object and stores the returned object and peer IDs. Each array method
 * serializes its argument and sends it with a function ID that the static accept dispatcher in
 * EvilArrayTestCI maps to foo2, foo1 or foo3. The reply is collected through an rResult that the
 * method first registers in Env.map. The plain methods spin until the reply arrives and convert it
 * to the declared array type, while the _rr variants return the rResult at once; failures are
 * logged through RUtil.except and become a null return.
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

import Impl.Types.DoubleDash;

import ObreLio.Refl;
import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class EvilArrayTestRI extends EvilArrayTestCI {
  public String getBase() { return "Impl.EvilArrayTest"; }

  public EvilArrayTestRI(CTL.Process proc) {
    // The Object constructor skips the linkage switch; the default one would construct another
    // EvilArrayTestRI and recurse.
    super((Object)null);
    Env   env  = proc.getEnv();
    // homeProc fixes which environment and communicator every later call on this proxy uses.
    homeProc = proc;
    try {
      // Function ID 0 with a name ending in C is routed by the dispatcher to its constructor
      // branch, because the call goes to object ID 0.
      FID fid = new FID ((short)0,"galroVan::EvilArrayTestRI:0C");
      Class typeTreeClass = Class.forName("ObreLio.TypeTree");
        // The reply holder is an rResult built through Env.map with a single TypeTree for the one
        // rPointer answer; rp carries its map ID, and the remote answer is addressed to that ID.
        Constructor c = rResult.class.getConstructor(typeTreeClass);
        Object[] objs = new Object[1];
        objs[0] =  new TypeTree(rPointer.class);

        long objID = Env.map.createObj(c, objs);
        IStream2 args  = new IStream2();
        // No arguments to write for constructor.
        Communicator comm = env.comm[proc.ID()];
        Header head = new Header(0, Remote.RMI, env.grp.myInfo());
        rPointer rp = new rPointer(objID, env.grp.myInfo());
        // Object ID 0 targets the class rather than an instance.
        Remote.call(comm, head, 0, fid, args, rp);
        rResult foo = (rResult)Env.map.getObj((int)objID);
        if(foo == null) {
          Env.log.msg(Logger.ERR, "No data was received.");
          throw new RuntimeException("No data was received.");
        } else {
          while(!foo.received(foo.results() - 1));
          rPointer tmp= (rPointer)foo.ObjectValue(foo.results() - 1);
          // From here on objID() is the remote object's ID, which each method passes to
          // Remote.call.
          setObjID(tmp.objID()); setPeerID(tmp.peerID());
          Env.log.msg(Logger.ERR, "Object created with ObjectID " + objID() + ".");
        }
    }
      catch(Exception e) {
        Env.log.msg(Logger.ERR, "Constructor wrapper:");
        RUtil.except(e);
      }
  }

    public String[] foo2(String[] s) {
        String[] res = null;
        CTL.Process proc = homeProc;
        Env env  = proc.getEnv();
        try {
          // Throwing here lands in the catch below, so an unset ID yields a logged error and a
          // null result.
          if(objID() == -1) throw new Exception("ObjectID not set!");
          Class typeTreeArrayClass = (new TypeTree[0]).getClass();
          // rResult's TypeTree[] constructor gets two slots, both String[]: one for the argument
          // the dispatcher echoes and one for the return value.
          Constructor c = rResult.class.getConstructor(typeTreeArrayClass);
          TypeTree[] argz = new TypeTree[2];
                  argz[0] = new TypeTree((new String[0]).getClass());
                  argz[1] = new TypeTree((new String[0]).getClass());
          Object[] objs = new Object[1];
          objs[0] =  argz;
          // Each call registers its own rResult, with its own map ID, as the reply holder.
          long objID = Env.map.createObj(c, objs);
          IStream2 args  = new IStream2();
      args.write(s);
          Communicator comm = env.comm[proc.ID()];
          // FID 1 is the dispatcher's foo2 case; the name is left empty because the dispatcher
          // reads it only for object ID 0.
          FID fid = new FID((short)1, "");
        Header head = new Header(0, Remote.RMI, env.grp.myInfo());
        rPointer rp = new rPointer(objID, env.grp.myInfo());
          // Sent to the remote object, with rp telling the far side where to deliver the answer.
          Remote.call(comm, head, objID(), fid, args, rp);
          rResult foo = (rResult)Env.map.getObj((int)objID);
          while(!foo.received(foo.results() - 1));
          // The last slot holds res0 because the dispatcher writes the argument first and the
          // result second; Refl.StringArray turns the raw value into a String[].
          res = Refl.StringArray(foo.ObjectValue(foo.results() - 1));
          Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
          // Slot 0 is the argument as the remote side held it after the call.
          Env.log.msg(Logger.DBG, "non-const arg 0 is " + foo.ObjectValue(0));
          }
          catch(Exception e) {
        Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
  }

  /**
   * Same request as foo2, but the rResult is returned without waiting; the caller must wait for
   * received() on the last slot before reading it, and gets null if anything failed.
   */
  public rResult foo2_rr(String[] s) {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env  = proc.getEnv();
        try {
          if(objID() == -1) throw new Exception("ObjectID not set!");
          Class typeTreeArrayClass = (new TypeTree[0]).getClass();
          Constructor c = rResult.class.getConstructor(typeTreeArrayClass);
          TypeTree[] argz = new TypeTree[2];
                  argz[0] = new TypeTree((new String[0]).getClass());
                  argz[1] = new TypeTree((new String[0]).getClass());
          Object[] objs = new Object[1];
          objs[0] =  argz;
          long objID = Env.map.createObj(c, objs);
          IStream2 args  = new IStream2();
      args.write(s);
          Communicator comm = env.comm[proc.ID()];
          FID fid = new FID((short)1, "");
        Header head = new Header(0, Remote.RMI, env.grp.myInfo());
        rPointer rp = new rPointer(objID, env.grp.myInfo());
          Remote.call(comm, head, objID(), fid, args, rp);
          res = (rResult)Env.map.getObj((int)objID);
        }
        catch(Exception e) {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
  }

    /**
     * Same as foo2 apart from the int[] slots, FID 2 (the dispatcher's foo1 case) and the
     * Refl.intArray conversion.
     */
    public int[] foo1(int[] s) {
        int[] res = null;
        CTL.Process proc = homeProc;
        Env env  = proc.getEnv();
        try {
          if(objID() == -1) throw new Exception("ObjectID not set!");
          Class typeTreeArrayClass = (new TypeTree[0]).getClass();
          Constructor c = rResult.class.getConstructor(typeTreeArrayClass);
          TypeTree[] argz = new TypeTree[2];
                  argz[0] = new TypeTree((new int[0]).getClass());
                  argz[1] = new TypeTree((new int[0]).getClass());
          Object[] objs = new Object[1];
          objs[0] =  argz;
          long objID = Env.map.createObj(c, objs);
          IStream2 args  = new IStream2();
      args.write(s);
          Communicator comm = env.comm[proc.ID()];
          FID fid = new FID((short)2, "");
        Header head = new Header(0, Remote.RMI, env.grp.myInfo());
        rPointer rp = new rPointer(objID, env.grp.myInfo());
          Remote.call(comm, head, objID(), fid, args, rp);
          rResult foo = (rResult)Env.map.getObj((int)objID);
          while(!foo.received(foo.results() - 1));
          res = Refl.intArray(foo.ObjectValue(foo.results() - 1));
          Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
          Env.log.msg(Logger.DBG, "non-const arg 0 is " + foo.ObjectValue(0));
          }
          catch(Exception e) {
        Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
  }

  /**
   * Non-blocking form of foo1; it returns the unread rResult as foo2_rr does.
   */
  public rResult foo1_rr(int[] s) {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env  = proc.getEnv();
        try {
          if(objID() == -1) throw new Exception("ObjectID not set!");
          Class typeTreeArrayClass = (new TypeTree[0]).getClass();
          Constructor c = rResult.class.getConstructor(typeTreeArrayClass);
          TypeTree[] argz = new TypeTree[2];
                  argz[0] = new TypeTree((new int[0]).getClass());
                  argz[1] = new TypeTree((new int[0]).getClass());
          Object[] objs = new Object[1];
          objs[0] =  argz;
          long objID = Env.map.createObj(c, objs);
          IStream2 args  = new IStream2();
      args.write(s);
          Communicator comm = env.comm[proc.ID()];
          FID fid = new FID((short)2, "");
        Header head = new Header(0, Remote.RMI, env.grp.myInfo());
        rPointer rp = new rPointer(objID, env.grp.myInfo());
          Remote.call(comm, head, objID(), fid, args, rp);
          res = (rResult)Env.map.getObj((int)objID);
        }
        catch(Exception e) {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
  }

    /**
     * Same as foo2 with DoubleDash[] slots and FID 3, the dispatcher's foo3 case.
     */
    public DoubleDash[] foo3(DoubleDash[] s) {
        DoubleDash[] res = null;
        CTL.Process proc = homeProc;
        Env env  = proc.getEnv();
        try {
          if(objID() == -1) throw new Exception("ObjectID not set!");
          Class typeTreeArrayClass = (new TypeTree[0]).getClass();
          Constructor c = rResult.class.getConstructor(typeTreeArrayClass);
          TypeTree[] argz = new TypeTree[2];
                  argz[0] = new TypeTree((new DoubleDash[0]).getClass());
                  argz[1] = new TypeTree((new DoubleDash[0]).getClass());
          Object[] objs = new Object[1];
          objs[0] =  argz;
          long objID = Env.map.createObj(c, objs);
          IStream2 args  = new IStream2();
      args.write(s);
          Communicator comm = env.comm[proc.ID()];
          FID fid = new FID((short)3, "");
        Header head = new Header(0, Remote.RMI, env.grp.myInfo());
        rPointer rp = new rPointer(objID, env.grp.myInfo());
          Remote.call(comm, head, objID(), fid, args, rp);
          rResult foo = (rResult)Env.map.getObj((int)objID);
          while(!foo.received(foo.results() - 1));
          Object[] raw = (Object[])foo.ObjectValue(foo.results() - 1);
          // The reply comes as Object[]; Arrays.copyOf with DoubleDash[].class builds a correctly
          // typed array, and an element of another type raises ArrayStoreException, which the
          // catch logs. A null reply leaves res null.
          if (raw != null) res = java.util.Arrays.copyOf(raw, raw.length, DoubleDash[].class);
          Env.log.msg(Logger.DBG2, "rResult: " + (foo.results() - 1) + " used.");
          Env.log.msg(Logger.DBG, "non-const arg 0 is " + foo.ObjectValue(0));
          }
          catch(Exception e) {
        Env.log.msg(Logger.ERR, "Wrapper:");
            RUtil.except(e);
        }
        return res;
  }

  /**
   * Non-blocking form of foo3, returning the rResult before its slots are filled.
   */
  public rResult foo3_rr(DoubleDash[] s) {
        rResult res = null;
        CTL.Process proc = homeProc;
        Env env  = proc.getEnv();
        try {
          if(objID() == -1) throw new Exception("ObjectID not set!");
          Class typeTreeArrayClass = (new TypeTree[0]).getClass();
          Constructor c = rResult.class.getConstructor(typeTreeArrayClass);
          TypeTree[] argz = new TypeTree[2];
                  argz[0] = new TypeTree((new DoubleDash[0]).getClass());
                  argz[1] = new TypeTree((new DoubleDash[0]).getClass());
          Object[] objs = new Object[1];
          objs[0] =  argz;
          long objID = Env.map.createObj(c, objs);
          IStream2 args  = new IStream2();
      args.write(s);
          Communicator comm = env.comm[proc.ID()];
          FID fid = new FID((short)3, "");
        Header head = new Header(0, Remote.RMI, env.grp.myInfo());
        rPointer rp = new rPointer(objID, env.grp.myInfo());
          Remote.call(comm, head, objID(), fid, args, rp);
          res = (rResult)Env.map.getObj((int)objID);
        }
        catch(Exception e) {
            Env.log.msg(Logger.ERR, "rResult wrapper:");
            RUtil.except(e);
        }
        return res;
      }

    /**
     * Requests addressed to this class go through the same dispatcher as EvilArrayTestCI.
     */
    public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env) throws IOException, ClassNotFoundException,
                                                                                     InstantiationException, IllegalAccessException,
                                                                                     NoSuchMethodException, InvocationTargetException,
                                                                                     CTLException {
    EvilArrayTestCI.accept(in, ohead, objID, fid, id, env);
  }

}
