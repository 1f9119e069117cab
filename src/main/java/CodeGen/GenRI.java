/*
 * Generates Java source text for a remote interface class whose name is derived from the examined
 * class with the suffix RI; its superclass is RI for CTL interfaces and otherwise the matching CI
 * class. genConstructors emits constructors that ask a remote process to create the object and
 * then record the returned object and peer IDs. genWrappers emits per-method stubs that serialize
 * the arguments, issue Remote.call with a numbered FID and convert the rResult reply. The
 * constructor must run first, because both generators read the name and supername it sets;
 * genAccept chooses its accept code by the same CTL-interface test.
 */
package CodeGen;

import CTL.rResult;

import ObreLio.ByteCode;
import ObreLio.Refl;

import java.io.IOException;
import java.lang.reflect.Method;

/** This class generates RemoteInterfaces
    @see Gen
 */
public class GenRI extends Gen {
    
    /** Constructor */
    public GenRI(String _class) throws ClassNotFoundException {
        super(_class);
        // The generated class name and superclass are fixed here, before any gen method runs,
        // since every emitted constructor and FID string embeds name and the super((Object)null)
        // decision depends on supername.
        name = classNamer(cinfo, "RI");
        if (isCTLI()) {
            // this class extends RI
            supername = "RI";
        } else {
            supername = classNamer(cinfo, "CI");
            }
        }
    
    
    
    /** Generates Constructors for Remote Interfaces */
    protected String genConstructors() throws IOException {
        StringBuffer ret = new StringBuffer();
        if (isCTLI)
            // process of its own, set by use() or the first entry of locs.txt; RI's proc stays the CIs'
            ret.append("private static CTL.Process proc2 = null;\n"+GenCI.USE+
                       "protected static CTL.Process proc ()\n{\n"+
                       "if (proc2 == null)\nproc2 = new CTL.Process(Location.parseFile(\"locs.txt\").get(0));\nreturn proc2;\n}\n");
        // A class without declared constructors still gets a public no-argument constructor; it
        // only passes a null Object to the superclass and contacts no remote process.
        if (constr.length == 0)
            ret.append("public "+name+" ()\n{\nsuper((Object)null);\n}\n");
        for (int i=0; i<constr.length; i++) {
            Konstruktor con = constr[i];

            if (isCTLI) {
                // method for CompoundTasks
                ret.append("public "+name+" ("+con.params()+"\n");
                // The convenience constructor forwards to the explicit-process constructor below
                // with proc(); for con.len()==3 the emitted call is this(proc(), arg0, arg1,
                // arg2), which relies on con.params() declaring the parameters as arg0 to argN-1.
                ret.append("{\nthis(proc()"+(con.len()==0?"":", "));
                String arglist = "";
                for (int j=0; j<con.len(); j++)
                    arglist += "arg"+j+(j==con.len()-1?"":", ");
                ret.append(arglist);
                ret.append(");\n}\n");
            }
            
            // Constructor taking an explicit process
            ret.append("public "+name+" (CTL.Process proc"+(con.len()==0?"":", ")+con.params()+"\n");
            ret.append("{\n");

            // Only classes whose superclass is a CI get the explicit super((Object)null); an RI
            // superclass is left to the implicit no-argument super call.
            if (!supername.equals("RI"))
                ret.append("super((Object)null);\n");

            
            ret.append("Env env = proc.getEnv();\n");
            // homeProc is stored so that the instance-method wrappers generated later send their
            // calls to the same process that created the remote object.
            ret.append("homeProc = proc;\n");
            
            ret.append("try\n{\n");
            // The FID number is the constructor's index, and its name ends in that index followed
            // by C, so the third constructor of FooRI yields FID((short)2, prfx+"FooRI:2C");
            // reordering constructors therefore changes their FIDs.
            ret.append("FID fid = new FID((short)"+i+", \""+prfx+name+":"+i+"C\");\n");
            ret.append("Class moongoo = Class.forName(\"ObreLio.TypeTree\");\n");
            ret.append("Constructor c = rResult.class.getConstructor(moongoo);\n");
            ret.append("Object[] objs = new Object[1];\n");
            ret.append("objs[0] = new TypeTree(rPointer.class);\n");
            // A local rResult typed for one rPointer is registered in env.map before the call; the
            // same objID is passed in the rPointer to Remote.call and is used afterwards to fetch
            // that rResult back from env.map.
            ret.append("long objID = env.map.createObj(c, objs);\n");
            ret.append("IStream2 args = new IStream2();\n");
            for (int j=0; j<con.len(); j++) 
                ret.append("args.write(arg"+j+");\n");
            
            ret.append("Communicator comm = env.comm[proc.ID()];\n");
            ret.append("Header head = new Header(0, Remote.RMI, env.grp.myInfo());\n");
            ret.append("rPointer rp = new rPointer(objID, env.grp.myInfo());\n");
            // Constructor calls use object ID 0, whereas instance wrappers pass objID().
            ret.append("Remote.call(comm, head, 0, fid, args, rp);\n");
            ret.append("rResult foo = (rResult)env.map.getObj((int)objID);\n");
            ret.append("if (foo==null)\n{\n");
            ret.append("env.log.msg(Logger.ERR, \"No data was received.\");\n");
            ret.append("throw new RuntimeException(\"No data was received.\");\n}\n");
            // The generated code spins until the last result slot reports received, then reads the
            // new object's object ID and peer ID from the rPointer in that slot.
            ret.append("while (!foo.received(foo.results()-1));\n");
            ret.append("rPointer tmp = (rPointer)foo.ObjectValue(foo.results()-1);\n");
                  ret.append("setObjID(tmp.objID());\n");
                  ret.append("setPeerID(tmp.peerID());\n");
                  ret.append("env.log.msg(Logger.ERR, \"Object created with ObjectID \"+objID()+\".\");\n");
                  // Any exception in the generated body is logged and handed to RUtil.except, so
                  // setObjID and setPeerID are not reached when the call fails.
                  ret.append("}\ncatch (Exception e)\n{\n");
                  ret.append("env.log.msg(Logger.ERR, \"Constructor wrapper:\");\n");
                  ret.append("RUtil.except(e);\n}\n}\n");
                  }
        return ret.toString();
        }




    
    /** generates Wrapper-Wrappers for the Methods of a RemoteInterface  */
    protected String genWrappers  () throws IOException, NoSuchMethodException {
        // Separate counters number static and instance wrappers from 1 and advance in method
        // order, skipped methods included, so a method's FID does not depend on whether earlier
        // methods are wrapped.
        int staticCase = 1;
        int instCase = 1;
        StringBuffer ret = new StringBuffer();
        for (int i=0; i< methods.length; i++) {
            Methode meth = methods[i];
            
            if ((meth!=null) && meth.here()) {
                // Methods marked dont() emit nothing but still consume one FID number, which keeps
                // the numbers of later methods unchanged.
                if (meth.dont()) {
                    if (meth.isStatic())
                        staticCase++;
                    else
                        instCase++;
                    continue; // ignore this method
                    }
                
                // Each method gets up to two wrappers: rres 0 returns the plain value and rres 1
                // produces a _rr variant returning the raw rResult; void methods only get the
                // first.
                for (int rres=0; rres<2; rres++) {
                    boolean rr = rres==1;
                    if (meth.isVoid() && rr)
                        continue;
                    ret.append(meth.head(rr));
                    
                    
                    // Wrapper for static Wrappers:
                    if ( meth.isStatic() ) {
                        // For static methods, the head from meth.head(rr) gets a body that
                        // forwards to a second overload taking an explicit CTL.Process first, e.g.
                        // return foo_rr(proc(), arg0, arg1); that overload's header is emitted
                        // right after, and the body generated below belongs to it.
                        ret.append("\n{\n"+ (meth.isVoid()?"":"return ") +meth.name()+(rr?"_rr":"")+"(proc()"+(meth.len()==0?"":", "));
                        for (int j=0; j<meth.len(); j++) 
                            ret.append("arg"+j+(j==meth.len()-1?"":", "));

                        ret.append(");\n}\n"+meth.modifiers()+(rr?"rResult":meth.returns())+" "+
                                   meth.name()+(rr?"_rr":"")+" ("+
                                   "CTL.Process proc"+(meth.len()==0?"":", ")+
                                   meth.params()+"\n");
                        }


                    ret.append("\n{\n");
                    
                    // prepare result to return if nec.
                    if (!meth.isVoid()) {
                        // res starts as null for _rr wrappers and as the return type's default
                        // value otherwise, and that initial value is what the wrapper returns if
                        // the try block fails.
                        if (rr)
                            ret.append("rResult res = null;\n");
                        else
                            ret.append(meth.returnsT()+" res = "+Refl.defaultVal(meth.returns())+";\n");
                        }
                
                    
                    // Static wrappers open the try before obtaining env and require a non-null
                    // proc; instance wrappers take homeProc from the constructor, open the try
                    // after env, and require objID() to be set.
                    if ( meth.isStatic() ) {
                        ret.append("try\n{\n"+
                                   "if (proc==null)\n{\n"+
                                   "Env.log.msg(Logger.ERR, \"No remote process locator defined.\");\n"+
                                   "throw new RuntimeException(\"No remote process locator defined.\");\n"+
                                   
                                   "}\n");
                        }
                    else
                        ret.append("CTL.Process proc = homeProc;\n");
                    
                    ret.append("Env env = proc.getEnv();\n");
                        
                    if (!meth.isStatic())
                        ret.append("try\n{\n"+
                                   "if (objID()==-1)\n"+
                                   "throw new Exception(\"ObjectID not set!\");\n");

                    

                    ret.append("Class moongoo = (new TypeTree[0]).getClass();\n");
                    ret.append("Constructor c = rResult.class.getConstructor(moongoo);\n");


                    
                    // count the non-const params in the method:
                    int nret = 0;
                    // A parameter is non-const unless it carries the const_ annotation; when
                    // meth._const() is true, every parameter counts as const and nret stays 0.
                    for (int k=0; k<meth.minfo().getParams().length; k++) {
                        if (!Refl.hasAnot("@CTL.Annotate.const_()", meth.minfo().getParamAnot(k)) && !meth._const())
                            // this param is non-const
                            nret++;
                        }
                    
                    // argz holds one TypeTree per non-const parameter plus a last slot for the
                    // return type; params (int, @const_ String, List<X>) on a non-const method
                    // give nret 2, with argz[0] for int, argz[1] for List<X> and argz[2] for the
                    // return type.
                    ret.append("TypeTree[] argz = new TypeTree["+(nret+1)+"];\n");
                    int p = 0;
                    // create TypeTree for non-const params:
                    for (int k=0; k<meth.minfo().getParams().length; k++) {
                        if (!Refl.hasAnot("@CTL.Annotate.const_()", meth.minfo().getParamAnot(k)) && !meth._const()) {
                            // this param is non-const
                            
                            String arg = Refl.class_(meth.minfo().getParams()[k]);
                            // Generic parameter types, detected by a '<' in the declared type
                            // text, are passed as a quoted type string instead of a class
                            // expression.
                            if (ByteCode.matches(meth.minfo().params()[k] , ".*<.*"))
                                // generic type template requires TypeString
                                arg = "\""+meth.minfo().params()[k]+"\"";

                            ret.append("argz["+(p++)+"] = new TypeTree("+arg+");\n");
                            }
                        }
                    
                    
                    String arg = Refl.class_(meth.minfo().returns()._class());
                    if (ByteCode.matches(meth.returnsT() , ".*<.*"))
                        // generic type template requires TypeString
                        arg = "\""+meth.returnsT()+"\"";
                    
                    // The reply's rResult is created through the TypeTree[] constructor looked up
                    // above and registered in env.map; its objID is later used to retrieve it.
                    ret.append("argz["+nret+"] = new TypeTree("+arg+");\n"+
                               
                               
                               
                               
                               "Object[] objs = new Object[1];\n"+
                               "objs[0] = argz;\n"+
                               "long objID = env.map.createObj(c, objs);\n"+
                               "IStream2 args = new IStream2();\n");
                    
                    for (int j=0; j<meth.len(); j++) 
                        ret.append("args.write(arg"+j+");\n");
                    
                    ret.append("Communicator comm = env.comm[proc.ID()];\n");
                    
                    // static methods are called without an object id
                    ret.append("FID fid = new FID((short)");
                    // Static FIDs carry a name ending in the number and S and are called with
                    // object ID 0, while instance calls target objID(). A counter advances only
                    // after the _rr variant or a void method, so a non-void method's plain and _rr
                    // wrappers share one number: static A (non-void) then B (void) yield A=1,
                    // A_rr=1, B=2.
                    if (meth.isStatic()) {
                        ret.append(staticCase+", \""+prfx+name+":"+staticCase+"S\");\n");

                    
                    
                    
                        ret.append("Header head = new Header(0, Remote.RMI, env.grp.myInfo());\n"+
                              "rPointer rp = new rPointer(objID, env.grp.myInfo());\n"+
                              "Remote.call(comm, head, 0, fid, args, rp);\n\n");
                        
                    
                            staticCase += (rr||meth.isVoid()?1:0);
                        }
                    else {
                        ret.append(instCase+", \""+"\");\n"+
                                   "Header head = new Header(0, Remote.RMI, env.grp.myInfo());\n"+
                                   "rPointer rp = new rPointer(objID, env.grp.myInfo());\n"+
                                   "Remote.call(comm, head, objID(), fid, args, rp);\n\n");
                        

                        instCase += (rr||meth.isVoid()?1:0);
                        }

                    
                    if (!meth.isVoid()) {
                        // _rr wrappers return the registered rResult without waiting for the
                        // reply; plain wrappers wait for its last slot and convert it.
                        if (rr)
                            // put received Result into res
                            ret.append("res = (rResult)env.map.getObj((int)objID);\n");
                        else {
                            // get rResult, extract Value and put into res
                            ret.append("rResult foo = (rResult)env.map.getObj((int)objID);\n"+
                                       "while (!foo.received(foo.results()-1));\n");
                            // The method named by the last dot-separated token of val[0] must
                            // exist on rResult with a single int parameter, otherwise
                            // getDeclaredMethod throws NoSuchMethodException out of genWrappers;
                            // val[1] is emitted as a prefix of the value expression.
                            String[] val = genValue(Refl.rtype(meth.minfo().returns()._class()));
                            Class[] args = new Class[1];
                            args[0] = int.class;
                            Method m = rResult.class.getDeclaredMethod(Refl.lastToken(val[0], "."), args);
            
                            ret.append("res = ");


                            // arrays:
                            if (meth.minfo().returns().isArray())
                                ret.append(convertArray(meth.minfo())+"(");
                        
                            ret.append(val[1]+"foo."+m.getName()+"(foo.results()-1)");

                            if (meth.minfo().returns().isArray())
                                ret.append(")");
                            ret.append(";\n");
                        

                            ret.append("env.log.msg(Logger.DBG2, \"rResult: \"+(foo.results()-1)+\" used.\");\n");
                        

                            // debug-msg the non-const arguments:
                            int q = 0;
                            // q counts only non-const parameters, so each debug line reads the
                            // result index in the same order in which argz was filled.
                            for (int k=0; k<meth.minfo().getParams().length; k++) {
                                if (!Refl.hasAnot("@CTL.Annotate.const_()", meth.minfo().getParamAnot(k)) && !meth._const()) {
                                    String[] val2 = genValue(Refl.rtype(meth.minfo().getParams()[k]));
                                    Class[] args2 = new Class[1];
                                    args2[0] = int.class;
                                    Method muh = rResult.class.getDeclaredMethod(val2[0], args2);
                                    ret.append("env.log.msg(Logger.DBG, \"non-const arg "+k+" is \"+foo."+
                                               muh.getName()+"("+(q++)+"));\n");
                                    }
                                }
                        
                            }
                        }

                
                    // The catch closes the try opened for both static and instance wrappers; the
                    // return follows it, so a failed call returns the initial res.
                    ret.append("}\n"+
                               "catch (Exception e)\n{\n"+
                               "Env.log.msg(Logger.ERR, \""+(rr?"rResult w":"W") + "rapper:\");\n"+
                               "RUtil.except(e);\n}\n");
            
                    
        
                    // return result
                    if (!meth.isVoid())
                        ret.append("return res;\n");
        
                    ret.append("}\n");
                    }
                }
            }
        return ret.toString();
        }

    

    

    /**
     * CTL interfaces take their accept code from GenCI, built from this generator's data; other
     * classes use the inherited default.
     */
    protected String genAccept() throws IOException {
        if (isCTLI)
            return GenCI.genAccept(this);
        else
            return super.genAccept();
        }
        

}
