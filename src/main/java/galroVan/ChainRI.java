/*
 * Client-side proxy for a remote object whose base is "Impl.Chain". The constructor asks the given
 * process to build that object, then keeps the object and peer IDs it returns. calcPI and
 * calcPI_rr forward to that object. Each call creates a local rResult through Env.map with a
 * TypeTree layout, sends the arguments with an rPointer naming that rResult, then reads the answer
 * from it. The constructor must succeed first, because the calls refuse to run while objID() is -1
 * and send objID() as the target.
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

public class ChainRI extends ChainCI {

  @Override
  public String getBase() { return "Impl.Chain"; }

  /**
   * Runs the remote constructor synchronously. On any exception the failure is logged and handed
   * to RUtil.except, and setObjID and setPeerID are skipped.
   */
  public ChainRI(CTL.Process proc) {
    super((Object)null);

    Env env = proc.getEnv();
    homeProc = proc;

    long objID;

    try {

      // Call createObj()
      FID fid = new FID((short)0, "galroVan::ChainRI:0C");
      
      // FID ID 0 with a name ending in 'C' is what CryptCI.accept treats as a constructor request.
      // The reply rResult is built reflectively and typed for a single rPointer, the pointer to
      // the new remote object.
      Class moongoo = Class.forName("ObreLio.TypeTree");

      Constructor c = rResult.class.getConstructor(moongoo);
      
      objID = Env.map.createObj(c,
                                new Object[]{ new TypeTree(rPointer.class) });

      IStream2 args = new IStream2();
      Communicator comm = env.comm[proc.ID()];
      Header head = new Header(0, Remote.RMI, env.grp.myInfo());
      rPointer rp = new rPointer(objID, env.grp.myInfo());

      // Target ID 0, not objID(), marks this as a constructor call. rp names the local rResult,
      // which is where the code then looks for the answer.
      Remote.call(comm, head, 0, fid, args, rp);

      // Synchronize
      rResult foo = (rResult)Env.map.getObj((int)objID);

      if ( foo == null ) {
        Env.log.msg(Logger.ERR, "No data was received.");
        throw new RuntimeException("No data was received.");
      }

      while( !foo.received(foo.results()-1) ) ;
      // Spins until the last slot has arrived, then reads it as the rPointer to the remote object.
      // Its objID and peerID become this proxy's identity for later calls.
      rPointer tmp = (rPointer)foo.ObjectValue(foo.results()-1);

      //Set objID and peerid
      setObjID(tmp.objID());
      setPeerID(tmp.peerID());

      Env.log.msg(Logger.ERR, "Object created with ObjectID " + objID() + ".");
      
    } catch (Exception e) {
      Env.log.msg(Logger.ERR, "Constructor wrapper:");

      RUtil.except(e);
    }
      
  }

  /**
   * Blocking call with FID 1 that sends the int argument, waits for the last rResult slot and
   * returns it as a double. The local objID names the per-call rResult, while objID() is the
   * remote target. If an exception is caught and RUtil.except returns, NaN is returned.
   */
  @Override
  public double calcPI(int ___dim_range) {

    double res = Double.NaN;

    CTL.Process proc = homeProc;
    Env env = proc.getEnv();

    try {
      long objID;

      if ( objID() == -1 )
        throw new Exception("ObjectID not set!");

      // Call createObj()
      Class argsArrayClass = (new TypeTree[0]).getClass();
      Constructor c = 
        rResult.class.getConstructor(argsArrayClass);

      // Layout is int then double. Slot 0 is read back as the int argument (logged below), and the
      // last slot as the double result.
      objID =
        Env.map.createObj(c, 
                          new Object[]{ new TypeTree[]{ new TypeTree(int.class),
                                                        new TypeTree(double.class)
                                        }
                          } 
        );

      // Make the remote call
      IStream2 args = new IStream2();
      args.write(___dim_range);

      Communicator comm = env.comm[proc.ID()];
      FID fid = new FID((short)1,"");
      Header head = new Header(0, Remote.RMI, env.grp.myInfo());
      rPointer rp = new rPointer(objID, env.grp.myInfo());

      Remote.call(comm, head, objID(), fid, args, rp);

      // Synchronize
      rResult result = (rResult)Env.map.getObj((int)objID);

      while( !result.received(result.results()-1) ) ;

      res = result.doubleValue(result.results()-1);

      Env.log.msg(Logger.DBG2, "rResult: " + (result.results()-1) + " used.");

      Env.log.msg(Logger.DBG, "non-const arg 0 is " + result.intValue(0));

    } catch (Exception e) {
      Env.log.msg(Logger.ERR, "Wrapper:");

      RUtil.except(e);
    }

    return res;

  }

  /**
   * Sends the same request as calcPI but returns the rResult without waiting, so the caller must
   * poll received(results()-1) before reading the double. Returns null if the call fails and
   * RUtil.except returns.
   */
  @Override
  public rResult calcPI_rr(int ___dim_range) {

    rResult res = null;

    CTL.Process proc = homeProc;
    Env env = proc.getEnv();

    try {
      long objID;

      if ( objID() == -1 )
        throw new Exception("ObjectID not set!");

      // Call createObj()
      Class argsArrayClass = (new TypeTree[0]).getClass();
      Constructor c = 
        rResult.class.getConstructor(argsArrayClass);

      objID =
        Env.map.createObj(c, 
                          new Object[]{ new TypeTree[]{ new TypeTree(int.class),
                                                        new TypeTree(double.class)
                                        }
                          } 
        );

      // Make the remote call
      IStream2 args = new IStream2();
      args.write(___dim_range);

      Communicator comm = env.comm[proc.ID()];
      FID fid = new FID((short)1,"");
      Header head = new Header(0, Remote.RMI, env.grp.myInfo());
      rPointer rp = new rPointer(objID, env.grp.myInfo());

      Remote.call(comm, head, objID(), fid, args, rp);

      res = (rResult)Env.map.getObj((int)objID);

    } catch (Exception e) {
      Env.log.msg(Logger.ERR, "rResult wrapper:");

      RUtil.except(e);
    }

    return res;

  }

  public static void accept(OIStream in, 
                            Header ohead, 
                            long objID, 
                            FID fid, 
                            int id,
                            Env env) throws IOException,
                                            ClassNotFoundException, 
                                            InstantiationException, 
                                            IllegalAccessException, 
                                            NoSuchMethodException,
                                            InvocationTargetException, 
                                            CTLException
  {
    ChainCI.accept(in, ohead, objID, fid, id, env);
  }
}
