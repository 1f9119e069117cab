package CodeGen;

import ObreLio.ClassInfo;
import ObreLio.MethodInfo;
import ObreLio.Refl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Base class of the generators: examines an implementation class and
    writes one wrapper class into galroVan/<name>.java under the working directory.
 */
public abstract class Gen {
    /** package of the generated classes */
    protected static final String pkg = "galroVan";

    /** simple name of the generated class */
    protected String name;
    /** simple name of its superclass */
    protected String supername;
    /** the implementation class */
    protected ClassInfo cinfo;
    /** public constructors, index-aligned with cinfo.constructors() */
    protected Konstruktor[] constr;
    /** methods, index-aligned with cinfo.methods() (may hold null) */
    protected Methode[] methods;
    /** prefix of FID names */
    protected String prfx = pkg + "::";
    /** the class is a CTL interface (name ends with CTLI) */
    protected boolean isCTLI;

    /** Constructor */
    protected Gen(String klass) throws ClassNotFoundException {
        // The class must load by name, or ClassNotFoundException escapes.
        cinfo = new ClassInfo(klass);
        isCTLI = cinfo.name().endsWith("CTLI");
        Constructor[] c = cinfo.constructors();
        constr = new Konstruktor[c.length];
        for (int i=0; i<c.length; i++)
            constr[i] = new Konstruktor(c[i]);
        Method[] m = cinfo.methods();
        methods = new Methode[m.length];
        // Null entries stay null, so indices keep matching cinfo.methods().
        for (int i=0; i<m.length; i++)
            if (m[i] != null)
                methods[i] = new Methode(m[i], cinfo);
        }

    /** true for CTL interface classes: only the RI is generated */
    boolean isCTLI() {
        return isCTLI;
        }

    /** writes galroVan/<name>.java */
    void generate() throws IOException, NoSuchMethodException {
        // Relative to the working directory. Missing parent folders are created.
        File f = new File(pkg, name+".java");
        f.getParentFile().mkdirs();
        OutputStreamWriter o = new OutputStreamWriter(new FileOutputStream(f));
        try {
            gen(o);
            }
        finally {
            // Closed even when generation throws, which can leave a partial file.
            o.close();
            }
        }

    /** generates the whole class */
    protected void gen(OutputStreamWriter o) throws IOException, NoSuchMethodException {
        // Order matters: the head opens the class body and the final brace closes it.
        writeTo(o, genHead());
        writeTo(o, genConstructors());
        writeTo(o, genWrappers());
        writeTo(o, genAccept());
        writeTo(o, "}\n");
        }

    void writeTo(OutputStreamWriter o, String s) throws IOException {
        o.write(s);
        }

    /** package, imports, class head and getBase() */
    String genHead() {
        return "package "+pkg+";\n\n"+
            "import CTL.Env;\nimport CTL.Logger;\nimport CTL.RI;\nimport CTL.RUtil;\n"+
            "import CTL.Remote;\nimport CTL.rResult;\n"+
            "import CTL.Types.CTLException;\nimport CTL.Types.Except;\nimport CTL.Types.FID;\n"+
            "import CTL.Types.Header;\nimport CTL.Types.IPaddr;\nimport CTL.Types.Location;\n"+
            "import CTL.Types.PeerID;\nimport CTL.Types.rPointer;\n"+
            "import CTL.Streams.IStream2;\nimport CTL.Streams.OIStream;\nimport CTL.Streams.OOStream;\n"+
            "import CTL.Comm.Communicator;\nimport CTL.CCompat.AnyObj;\n"+
            "import ObreLio.ClassInfo;\nimport ObreLio.Refl;\nimport ObreLio.TypeTree;\n"+
            "import java.io.IOException;\nimport java.lang.reflect.Constructor;\n"+
            "import java.lang.reflect.InvocationTargetException;\nimport java.util.LinkedList;\n\n"+
            "public class "+name+" extends "+supername+"\n{\n"+
            "public String getBase()\n{\nreturn \""+cinfo.fqcn()+"\";\n}\n";
        }

    protected String genConstructors() throws IOException {
        return "";
        }

    protected String genWrappers() throws IOException, NoSuchMethodException {
        return "";
        }

    /** accept() delegating to the superclass */
    protected String genAccept() throws IOException {
        return "public static void accept(OIStream in, Header ohead, long objID, FID fid, int id, Env env) "+
            "throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, "+
            "NoSuchMethodException, InvocationTargetException, CTLException\n{\n"+
            supername+".accept(in, ohead, objID, fid, id, env);\n}\n";
        }

    /** name of a generated class: XCTLI -> X, else X+suffix */
    String classNamer(ClassInfo c, String suffix) {
        // Example: FooCTLI becomes Foo. Foo with suffix "CI" becomes FooCI.
        if (c.name().endsWith("CTLI"))
            return c.name().substring(0, c.name().length()-4);
        return c.name()+suffix;
        }

    /** "arg0, arg1, ..." */
    static String args(int n) {
        // args(3) gives "arg0, arg1, arg2". args(0) gives an empty string.
        String ret = "";
        for (int j=0; j<n; j++)
            ret += "arg"+j+(j==n-1?"":", ");
        return ret;
        }

    /** source text of a type */
    static String src(Type t) {
        // Nested type names contain '$', which source text writes as '.'.
        return t.getTypeName().replace('$', '.');
        }

    /** parameter list "T0 arg0, T1 arg1)" */
    static String params(Type[] t) {
        String ret = "";
        for (int j=0; j<t.length; j++)
            ret += src(t[j])+" arg"+j+(j==t.length-1?"":", ");
        // Appends the closing parenthesis, so callers write only the opening one. An empty array
        // gives ")".
        return ret+")";
        }

    String newObj(String cls, String arglist) {
        return newObj(cls, arglist, true);
        }

    /** creates the delegate object and leaves the constructor */
    String newObj(String cls, String arglist, boolean withProc) {
        // With proc and no arguments the list is just "proc", with no trailing comma.
        String a = withProc ? "proc"+(arglist.equals("")?"":", ")+arglist : arglist;
        return "self = new "+cls+"("+a+");\nreturn;\n";
        }

    String newMethod(String target, String method, int nargs) {
        return newMethod(target, method, nargs, true);
        }

    String newMethod(String target, String method, int nargs, boolean ret) {
        return (ret?"return ":"")+target+"."+method+"("+args(nargs)+");\n";
        }

    String linkErr(String proc) {
        return "System.out.println(\"Critical error, no matching linkage for \"+"+
            "Location.linkage2str("+proc+".loc().linkage())+\".\");\n";
        }

    /** fully qualified name of the implementation class in source form */
    String getFQCN() {
        return cinfo.fqcn().replace('$', '.');
        }

    /** reads parameter j of constructor/method i in accept() */
    static void genArgList(StringBuffer out, Type type, int i, int j, boolean ctor, Annotation[] anot) {
        String t = src(type);
        String key = Refl.convert(t);
        Class c = Refl.getClass(key);
        String read;
        // Primitives and String use the reader named by Refl.convert's key. Generic types need a
        // TypeTree, and arrays need a cast of the deserialized value.
        if (c != null && (c.isPrimitive() || c == String.class))
            read = "in.read"+key+"()";
        else if (type instanceof ParameterizedType)
            read = "("+t+") in.serialRead(new TypeTree(\""+t+"\"))";
        else if (type instanceof Class && ((Class) type).isArray())
            read = arrayCast((Class) type)+"(in.serialRead("+t+".class))";
        else
            read = "in.serialRead("+t+".class)";
        // Constructor arguments go to foo<i>[j]. Method arguments become locals arg<j><i>, e.g.
        // arg01 for argument 0 of method 1.
        out.append((ctor ? "foo"+i+"["+j+"]" : t+" arg"+j+i)+" = "+read+";\n");
        }

    /** case 0 of the instance switch in accept() */
    static String __putRefCount() {
        // Only reads the count. No reference counting happens.
        return "case 0:\n{\nint refCount = in.readInt();\n"+
            "Env.log.msg(Logger.ERR, \"STUB: RI.putRefCount() (Value: \"+refCount+\")\");\nbreak;\n}\n";
        }

    /** [0] = rResult accessor, [1] = cast put before it */
    String[] genValue(String rtype) {
        String key = Refl.convert(rtype);
        Class c = Refl.getClass(key);
        // Example: int gives intValue with no cast. Other objects get ObjectValue plus a cast to
        // rtype.
        if (c != null && c.isPrimitive())
            return new String[] {c.getName()+"Value", ""};
        if (c == String.class)
            return new String[] {"StringValue", ""};
        // Arrays get no cast here, because convertArray builds the typed array.
        if (key.equals("Array"))
            return new String[] {"ObjectValue", ""};
        return new String[] {"ObjectValue", "("+rtype.replace('$', '.')+") "};
        }

    /** turns the ObjectValue of an array result into a typed array */
    String convertArray(MethodInfo m) {
        return arrayCast(m.returns()._class());
        }

    static String arrayCast(Class a) {
        Class e = a.getComponentType();
        // Primitive and String arrays use a Refl helper named after the element, e.g.
        // Refl.intArray.
        if (e.isPrimitive() || e == String.class)
            return "Refl."+e.getSimpleName()+"Array";
        // arrays arrive as Object[]: copy into the typed array
        return "((java.util.function.Function<Object, "+src(a)+">) r -> r == null ? null : "+
            "java.util.Arrays.copyOf((Object[]) r, ((Object[]) r).length, "+src(a)+".class)).apply";
        }
}
