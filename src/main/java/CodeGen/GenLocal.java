/*
 * Generates the Local wrapper of an implementation class: a subclass of its CI class that holds
 * one implementation instance and forwards calls to it in the same process. genConstructors()
 * mirrors each public constructor and wraps construction failures in a RuntimeException.
 * genWrappers() writes a direct call for each method the class itself declares, skipping @dont
 * methods. Methods that declare exceptions log them, pass them to RUtil.except and then return the
 * type's default value. Non-void methods also get an _rr variant that prints a notice and returns
 * null.
 */
package CodeGen;

import ObreLio.Refl;

import java.io.IOException;

/** This class generates the local wrappers (linkage LIB), which call the
    implementation in the same process.
    @see Gen
 */
public class GenLocal extends Gen {

    /** Constructor */
    public GenLocal(String _class) throws ClassNotFoundException {
        super(_class);
        name = classNamer(cinfo, "Local");
        supername = classNamer(cinfo, "CI");
        }

    /** the implementation object and the constructors creating it */
    protected String genConstructors() throws IOException {
        StringBuffer ret = new StringBuffer("private "+getFQCN()+" self = null;\n");
        // Without public constructors, a no-argument constructor is still written, and self then
        // stays null.
        if (constr.length == 0)
            ret.append("public "+name+" ()\n{\nsuper((Object)null);\n}\n");
        for (Konstruktor con : constr)
            ret.append("public "+name+" ("+con.params()+"\n{\nsuper((Object)null);\n"+
                       "try\n{\nself = new "+getFQCN()+"("+args(con.len())+");\n}\n"+
                       "catch (Exception e) {\nthrow new RuntimeException(e);\n}\n}\n");
        return ret.toString();
        }

    /** wrappers calling the implementation directly */
    protected String genWrappers() throws IOException, NoSuchMethodException {
        StringBuffer ret = new StringBuffer();
        for (Methode meth : methods) {
            if (meth == null || !meth.here() || meth.dont())
                continue;
            ret.append(meth.head(false)+"\n{\n");
            if (meth.throwing())
                ret.append("try\n{\n");
            // Static methods are called on the implementation class and all others on self.
            ret.append(newMethod(meth.isStatic() ? getFQCN() : "self", meth.name(), meth.len(), !meth.isVoid()));
            if (meth.throwing()) {
                ret.append("}\ncatch (Exception e)\n{\nEnv.log.msg(Logger.ERR, \"Local wrapper:\");\nRUtil.except(e);\n}\n");
                if (!meth.isVoid())
                    ret.append("return "+Refl.defaultVal(meth.returns())+";\n");
                }
            ret.append("}\n");
            if (!meth.isVoid())
                ret.append(meth.head(true)+"\n{\n"+
                           "System.out.println(\"*_rr() methods are not available for local objects.\");\n"+
                           "return null;\n}\n");
            }
        return ret.toString();
        }
}
