/*
 * Lets code use an object that lives in another process as if it were local, by turning each
 * constructor and method call into a message to that process and, in most methods, waiting for the
 * reply. Every call takes one path: an rResult with one TypeTree per slot is registered in
 * env.map, the arguments are written into an IStream2, and Remote.call sends them with an RMI
 * header, a function id (FID) and an rPointer to that local rResult, where the reply is stored. A
 * constructor must run first, because it stores the remote object and peer ids that the instance
 * methods check and send as the call target. Most operations come in two forms: a blocking form
 * that spins until the last slot arrives and returns it, and an _rr form that returns the rResult
 * at once for the caller to poll.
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

import ObreLio.TypeTree;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Holds no state of its own beyond homeProc and the ids set through setObjID and setPeerID, all
 * declared in MatheCI; every instance method reads homeProc to find the Env and the communicator
 * of the target process.
 */
public class MatheRI extends MatheCI {


/** Method to deliver the name of the RMI base.
 * @return The name of the RMI base class.
 */
  public String getBase() {
    // Returns a fixed class name and contacts no remote process.
    return "Impl.Mathe";
  }



/** A first constructor.
 * @param proc The remote process locator.
 */
  public MatheRI(CTL.Process proc) {
    // The cast to Object picks the superclass constructor that takes an Object, so passing null is
    // not ambiguous between its overloads.
    super((Object)null);
    Env env=proc.getEnv();
    // Stored before the remote call so that every later instance method sends to this same
    // process.
    homeProc=proc;

    try {
      // Function index 0 with a named id marks the no-argument construction request; the two other
      // constructors use indexes 1 and 2 with matching names.
      FID fid=new FID((short)0,"galroVan::MatheRI:0C");
      Class argsClass=Class.forName("ObreLio.TypeTree");
      // The single-TypeTree rResult constructor is looked up here, unlike the methods below, which
      // use the TypeTree-array constructor, because only one slot is needed: the rPointer to the
      // new remote object.
      Constructor c=rResult.class.getConstructor(new Class[] {argsClass});
      // createObj builds the rResult through reflection and returns the id under which env.map
      // keeps it; the same id goes into the rPointer sent with the call and is used to fetch the
      // result back.
      long objID=env.map.createObj(c,new Object[] {new TypeTree(rPointer.class)});

      IStream2 args=new IStream2();
      Communicator comm=env.comm[proc.ID()];
      // The leading 0l and Remote.RMI fill in the header, and myInfo identifies this process so
      // the reply can find its way back.
      Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
      rPointer rp=new rPointer(objID,env.grp.myInfo());
      // The target object id is 0 because no remote object exists yet; the reply is written into
      // the rResult named by rp.
      Remote.call(comm,head,0,fid,args,rp);

      // The long id is narrowed to int for the lookup; ids are expected to fit in an int.
      rResult foo=(rResult)env.map.getObj((int) objID);
      if (foo == null) {
        env.log.msg(Logger.ERR,"No data was received.");
        throw new RuntimeException("No data was received.");
      }
      // Spins without sleeping until the last slot of the rResult reports that it has arrived;
      // this relies on another thread filling the rResult.
      while (!foo.received(foo.results()-1)) {}
      // The reply is an rPointer whose object and peer ids locate the new remote object; copying
      // them into this proxy is what lets the instance methods pass their objID() check.
      rPointer tmp=(rPointer)foo.ObjectValue(foo.results()-1);
      setObjID(tmp.objID());
      setPeerID(tmp.peerID());
      env.log.msg(Logger.ERR,"Object created with ObjectID "+objID()+".");
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Constructor wrapper:");
      RUtil.except(e);
    }
  }




/** A second constructor.
 * @param proc The remote process locator.
 * @param name [in String]
 */
  public MatheRI(CTL.Process proc,
                 java.lang.String name) {
    super((Object)null);
    Env env=proc.getEnv();
    homeProc=proc;

    try {
      // Index 1 matches the one-String constructor on the remote side; only the argument stream
      // differs from the first constructor.
      FID fid=new FID((short)1,"galroVan::MatheRI:1C");
      Class argsClass=Class.forName("ObreLio.TypeTree");
      Constructor c=rResult.class.getConstructor(
          new Class[] {argsClass});
      long objID=env.map.createObj(c,
                           new Object[] {new TypeTree(rPointer.class)});

      IStream2 args=new IStream2();
      // The name is written as the only argument; the receiver reads arguments in the same order
      // they are written.
      args.write(name);
      Communicator comm=env.comm[proc.ID()];
      Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
      rPointer rp=new rPointer(objID,env.grp.myInfo());
      Remote.call(comm,head,0,fid,args,rp);

      rResult foo=(rResult)env.map.getObj((int) objID);
      if (foo == null) {
        env.log.msg(Logger.ERR,"No data was received.");
        throw new RuntimeException("No data was received.");
      }
      while (!foo.received(foo.results()-1)) {}
      rPointer tmp=(rPointer)foo.ObjectValue(foo.results()-1);
      setObjID(tmp.objID());
      setPeerID(tmp.peerID());
      env.log.msg(Logger.ERR,"Object created with ObjectID "+objID()+".");
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Constructor wrapper:");
      RUtil.except(e);
    }
  }




/** A third constructor.
 * @param proc The remote process locator.
 * @param name [in String]
 * @param transversal [in boolean]
 */
  public MatheRI(CTL.Process proc,
                 java.lang.String name,
                 boolean transversal) {
    super((Object)null);
    Env env=proc.getEnv();
    homeProc=proc;

    try {
      // Index 2 selects the constructor that takes a String and a boolean.
      FID fid=new FID((short)2,"galroVan::MatheRI:2C");
      Class argsClass=Class.forName("ObreLio.TypeTree");
      Constructor c=rResult.class.getConstructor(
          new Class[] {argsClass});
      long objID=env.map.createObj(c,
                           new Object[] {new TypeTree(rPointer.class)});

      IStream2 args=new IStream2();
      args.write(name);
      // The boolean is boxed before writing, and must follow name because arguments are read back
      // in order.
      args.write(Boolean.valueOf(transversal));
      Communicator comm=env.comm[proc.ID()];
      Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
      rPointer rp=new rPointer(objID,env.grp.myInfo());
      Remote.call(comm,head,0,fid,args,rp);

      rResult foo=(rResult)env.map.getObj((int) objID);
      if (foo == null) {
        env.log.msg(Logger.ERR,"No data was received.");
        throw new RuntimeException("No data was received.");
      }
      while (!foo.received(foo.results()-1)) {}
      rPointer tmp=(rPointer)foo.ObjectValue(foo.results()-1);
      setObjID(tmp.objID());
      setPeerID(tmp.peerID());
      env.log.msg(Logger.ERR,"Object created with ObjectID "+objID()+".");
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Constructor wrapper:");
      RUtil.except(e);
    }
  }




/** Method to perform addition on an integer argument.
 * @param left [in int]
 * @param right [in int]
 * @return [out int]
 */
  public int add(java.lang.Integer left,
                 java.lang.Integer right) {
    // Integer.MIN_VALUE is what the caller gets back if any step fails, since exceptions are
    // caught below and not rethrown.
    int a=Integer.MIN_VALUE;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      // Calls are refused until a constructor has set the remote object id; -1 is the value
      // treated as unset.
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Three int slots: the two arguments first, then the return value, so the result is read
      // from the last index and the debug lines read slots 0 and 1.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int.class), new TypeTree(int.class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      // Boxed Integer arguments are written in declaration order, left before right.
      args.write(left);

      args.write(right);


Communicator comm=env.comm[proc.ID()];
// Index 1 with an empty name selects add on the remote object; instance calls identify the
// function by index alone, while the constructors and the static calls also carry a name.
FID fid = new FID((short)  1  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
// Unlike the constructors, the target is objID(), the remote object this proxy was bound to.
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
// Blocks by spinning until the return slot has arrived; for three slots this is index 2, read on
// the next line.
while (!foo.received(foo.results()-1)) {}

a=foo.intValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
// Slots 0 and 1 hold the argument values as the remote side reports them, logged only at debug
// level.
env.log.msg(Logger.DBG,"non-const arg 0 is "+foo.intValue(0));
env.log.msg(Logger.DBG,"non-const arg 1 is "+foo.intValue(1));
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }



/** Method to get the result descriptor for the add method.
 * @param left [in int]
 * @param right [in int]
 * @return Result descriptor for the add method.
 */
  public rResult add_rr(java.lang.Integer left,
                        java.lang.Integer right) {
    // Returns null when a step fails, otherwise the rResult, which may still be empty when
    // returned.
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int.class), new TypeTree(int.class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      args.write(left);

      args.write(right);


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  1  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
// Sends the same request as add but does not wait, so the caller must poll received on the last
// slot before reading it.
Remote.call(comm,head,objID(),fid,args,rp);
// The rResult is returned as found in env.map; nothing here checks that it is non-null or that the
// reply has arrived.
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }



/** Method to perform a static foobar.
 * @return [out String]
 */
  public static String foobar() {
    // Uses the process locator from proc() as the target; the overload below does the work.
    return foobar(proc());
  }


/** Method to perform a static foobar with supplied remote process
 * locator.
 * @param proc The remote process locator.
 * @return [out String]
 */
  public static String foobar(CTL.Process proc) {
    java.lang.String a=null;


    try {
      // Static calls have no homeProc, so the caller-supplied locator is the only route to a
      // remote process and a null one is rejected at once.
      if (proc==null) {
        // Logs through the static Env.log because no Env instance exists yet when proc is null.
        Env.log.msg(Logger.ERR,"No remote process locator defined.");
        throw new RuntimeException("No remote process locator defined.");
      }
      Env env=proc.getEnv();
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(String.class)}});


      // Written empty because foobar has no arguments, yet still sent so the message has the same
      // layout as other calls.
      IStream2 args=new IStream2();


Communicator comm=env.comm[proc.ID()];
// Static calls use index 1 together with a name ending in S, which tells them apart from the
// instance method that also has index 1.
FID fid = new FID((short)  1  ,"galroVan::MatheRI:1S");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
// Target id 0 because a static call is not bound to any remote object.
Remote.call(comm,head,0,fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

// With a single slot, results()-1 is that return slot.
a=foo.StringValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
    } catch (Exception e) {
      Env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }



/** Method to get the result descriptor for the foobar method.
 * @return Result descriptor for the foobar method.
 */
  public static rResult foobar_rr() {
    // Like foobar(), relies on proc() for the default locator.
    return foobar_rr(proc());
  }


/** Method to perform a static foobar with supplied remote process
 * locator to get the result descriptor for it.
 * @param proc The remote process locator.
 * @return Result descriptor for the foobar method.
 */
  public static rResult foobar_rr(CTL.Process proc) {
    rResult a=null;


    try {
      if (proc==null) {
        Env.log.msg(Logger.ERR,"No remote process locator defined.");
        // A null locator is reported and caught below, so this form returns null in that case.
        throw new RuntimeException("No remote process locator defined.");
      }
      Env env=proc.getEnv();
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(String.class)}});


      IStream2 args=new IStream2();


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  1  ,"galroVan::MatheRI:1S");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,0,fid,args,rp);
// Returned without waiting; the caller polls the single String slot before reading it.
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      Env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }




/** Method to get a value of foo.
 * @return [out String]
 */
  public java.lang.String getFoo() {
    java.lang.String a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // A single String slot holds the returned value; getFoo sends no arguments.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(String.class)}});


      IStream2 args=new IStream2();


Communicator comm=env.comm[proc.ID()];
// Index 2 selects getFoo on the remote object.
FID fid = new FID((short)  2  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

// The value may be null if the remote side sent null or if any earlier step failed.
a=foo.StringValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }



/** Method to get the result descriptor for the getFoo method.
 * @return Result descriptor for the getFoo method.
 */
  public rResult getFoo_rr() {
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Same one-slot layout as getFoo, so the caller reads the String from the last slot once it
      // has arrived.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(String.class)}});


      IStream2 args=new IStream2();


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  2  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
// Returns right after sending, leaving the wait to the caller.
Remote.call(comm,head,objID(),fid,args,rp);
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }




/** Method to set the value of foo.
 * @param s [in String]
 * @return [out void]
 */
  public void setFoo(java.lang.String s) {

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Two slots: the String argument and a Void slot for the missing return value.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(String.class)
, new TypeTree(Void.class)}});


      IStream2 args=new IStream2();

      args.write(s);



Communicator comm=env.comm[proc.ID()];
// Index 3 selects setFoo.
FID fid = new FID((short)  3  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
// The call is sent without waiting for any reply, so setFoo can return before the remote value has
// changed and a following getFoo is not assured to see it.
Remote.call(comm,head,objID(),fid,args,rp);
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return ;
  }



/** extra method returning the value directly
 */
  public int mul(int left, int right) {
    // Integer.MIN_VALUE is returned when a step fails; a real product equal to it cannot be told
    // apart from a failure here.
    int a=Integer.MIN_VALUE;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // The same three-int layout as add: two argument slots, then the product in the last slot.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int.class), new TypeTree(int.class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      // Primitive ints are written directly, unlike add, which writes boxed Integer values.
      args.write(left);

      args.write(right);


Communicator comm=env.comm[proc.ID()];
// Index 4 selects mul.
FID fid = new FID((short)  4  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

a=foo.intValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
env.log.msg(Logger.DBG,"non-const arg 0 is "+foo.intValue(0));
env.log.msg(Logger.DBG,"non-const arg 1 is "+foo.intValue(1));
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the result descriptor
 */
  public rResult mul_rr(int left, int right) {
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Same slot layout as mul, so the caller reads the product from the last slot once received
      // reports it.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int.class), new TypeTree(int.class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      args.write(left);

      args.write(right);


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  4  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the value directly
 */
  public int div(int left, int right) {
    // Integer.MIN_VALUE is the fallback result when any step throws, including an error reported
    // by RUtil.except.
    int a=Integer.MIN_VALUE;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int.class), new TypeTree(int.class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      args.write(left);

      args.write(right);


Communicator comm=env.comm[proc.ID()];
// Index 5 selects div; whatever the remote side does with a zero divisor shows up only as a failed
// or missing reply here.
FID fid = new FID((short)  5  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

a=foo.intValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
env.log.msg(Logger.DBG,"non-const arg 0 is "+foo.intValue(0));
env.log.msg(Logger.DBG,"non-const arg 1 is "+foo.intValue(1));
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the result descriptor
 */
  public rResult div_rr(int left, int right) {
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Three int slots again: left, right, then the quotient.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int.class), new TypeTree(int.class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      args.write(left);

      args.write(right);


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  5  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the value directly
 */
  public Impl.Types.DoubleDash loglog(Impl.Types.DoubleDash value) {
    // Null stands for a failed call.
    Impl.Types.DoubleDash a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Two DoubleDash slots: the argument first, then the returned value.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(Impl.Types.DoubleDash.class), new TypeTree(Impl.Types.DoubleDash.class)}});


      IStream2 args=new IStream2();

      args.write(value);


Communicator comm=env.comm[proc.ID()];
// Index 6 selects loglog.
FID fid = new FID((short)  6  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

// The return slot is read as an Object and cast, so a reply of any other type raises
// ClassCastException, which the catch below turns into a null result.
a=(Impl.Types.DoubleDash)foo.ObjectValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
// The argument slot is an object, so it is logged through ObjectValue instead of a typed getter.
env.log.msg(Logger.DBG,"non-const arg 0 is "+foo.ObjectValue(0));
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the result descriptor
 */
  public rResult loglog_rr(Impl.Types.DoubleDash value) {
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // The same two-slot layout as loglog, with the returned DoubleDash in the last slot.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(Impl.Types.DoubleDash.class), new TypeTree(Impl.Types.DoubleDash.class)}});


      IStream2 args=new IStream2();

      args.write(value);


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  6  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the value directly
 */
  public int add_a(int[] value) {
    // The whole array is sent as one argument and a single int comes back.
    int a=Integer.MIN_VALUE;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Two slots: the int[] argument, then the int result.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int[].class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      args.write(value);


Communicator comm=env.comm[proc.ID()];
// Index 7 selects add_a.
FID fid = new FID((short)  7  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

a=foo.intValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
// The array slot is read back as an Object for the debug log.
env.log.msg(Logger.DBG,"non-const arg 0 is "+foo.ObjectValue(0));
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the result descriptor
 */
  public rResult add_a_rr(int[] value) {
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Same two-slot layout as add_a; the int result is in the last slot.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int[].class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      args.write(value);


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  7  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the value directly
 */
  public double log(double value) {
    // NaN is the fallback when the call fails, which cannot be told apart from a remote result
    // that is itself NaN.
    double a=Double.NaN;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(double.class), new TypeTree(double.class)}});


      IStream2 args=new IStream2();

      // The double is boxed before writing so the stream stores a Double.
      args.write(Double.valueOf(value));


Communicator comm=env.comm[proc.ID()];
// Index 8 is the double overload of log; the float overload uses index 9.
FID fid = new FID((short)  8  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

// Slot 0 is the argument and the last slot, read here, is the logarithm returned by the remote
// side.
a=foo.doubleValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
env.log.msg(Logger.DBG,"non-const arg 0 is "+foo.doubleValue(0));
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the result descriptor
 */
  public rResult log_rr(double value) {
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Two double slots: argument, then result.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(double.class), new TypeTree(double.class)}});


      IStream2 args=new IStream2();

      args.write(Double.valueOf(value));


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  8  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the value directly
 */
  public float log(float value) {
    // Float.NaN is returned when the call fails.
    float a= Float.NaN;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(float.class), new TypeTree(float.class)}});


      IStream2 args=new IStream2();

      // The float is boxed as a Float, so the remote side receives a float and not a double.
      args.write(Float.valueOf(value));


Communicator comm=env.comm[proc.ID()];
// Index 9 keeps the float overload apart from the double overload at index 8.
FID fid = new FID((short)  9  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

// The result is read as a float from the last of the two float slots.
a=foo.floatValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
env.log.msg(Logger.DBG,"non-const arg 0 is "+foo.floatValue(0));
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the result descriptor
 */
  public rResult log_rr(float value) {
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Two float slots, argument then result, as in the blocking form.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(float.class), new TypeTree(float.class)}});


      IStream2 args=new IStream2();

      args.write(Float.valueOf(value));


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  9  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the value directly
 */
  public int sub(int left, int right) {
    // Integer.MIN_VALUE is returned when any step fails.
    int a=Integer.MIN_VALUE;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Three int slots: left, right, then the difference.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int.class), new TypeTree(int.class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      args.write(left);

      args.write(right);


Communicator comm=env.comm[proc.ID()];
// Index 10 selects sub, the highest index used by these instance calls.
FID fid = new FID((short)  10  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
rResult foo=(rResult)env.map.getObj((int) objID);
while (!foo.received(foo.results()-1)) {}

a=foo.intValue(foo.results()-1);
env.log.msg(Logger.DBG2,"rResult: "+(foo.results()-1)+" used.");
env.log.msg(Logger.DBG,"non-const arg 0 is "+foo.intValue(0));
env.log.msg(Logger.DBG,"non-const arg 1 is "+foo.intValue(1));
    } catch (Exception e) {
      env.log.msg(Logger.ERR,"Wrapper:");
      RUtil.except(e);
    }
    return a;
  }


/** extra method returning the result descriptor
 */
  public rResult sub_rr(int left, int right) {
    rResult a=null;

    CTL.Process proc=homeProc;
    Env env=proc.getEnv();

    try {
      if (objID()==-1) throw new Exception("ObjectID not set!");
      Constructor c= rResult.class.getConstructor(new TypeTree[0].getClass());
      // Same three-int layout as sub; the caller polls the last slot for the difference.
      long objID=env.map.createObj(c,new Object[] {new TypeTree[] {
        new TypeTree(int.class), new TypeTree(int.class), new TypeTree(int.class)}});


      IStream2 args=new IStream2();

      args.write(left);

      args.write(right);


Communicator comm=env.comm[proc.ID()];
FID fid = new FID((short)  10  ,"");
Header head=new Header(0l,Remote.RMI,env.grp.myInfo());
rPointer rp=new rPointer(objID,env.grp.myInfo());
Remote.call(comm,head,objID(),fid,args,rp);
a=(rResult)env.map.getObj((int) objID);

    } catch (Exception e) {
      env.log.msg(Logger.ERR,"rResult wrapper:");
      RUtil.except(e);
    }
    return a;
  }




  /**
   * Entry point for incoming messages aimed at this class; it adds nothing and hands every
   * argument on unchanged to MatheCI.accept, so all dispatch on fid happens there.
   */
  public static void accept(OIStream in, Header header, long objID, FID fid,
                            int id, Env env) throws IOException,
                            ClassNotFoundException, InstantiationException,
                            IllegalAccessException, NoSuchMethodException,
                            java.lang.reflect.InvocationTargetException,
                            CTLException {
    MatheCI.accept(in,header,objID,fid,id,env);
  }

}
