/*
 * Emits the Java source of a client-side wrapper class, named from the wrapped class with a "CI"
 * suffix and extending "RI", by writing generated fragments in a fixed order into one class body.
 * Generated constructors and static wrappers pick a target by the linkage of a process's location:
 * DMN and TCP go to the RI class, LIB to the Local class. Instance wrappers forward to the
 * generated self field. The static genAccept takes any Gen, so its server-side dispatcher can be
 * built for other generators. That dispatcher decodes constructor and method calls from a stream
 * and sends answers.
 */
package CodeGen;

import CTL.Annotate.builtin;
import CTL.Annotate.cdont;
import CTL.Annotate.const_;
import CTL.Annotate.dont;

import ObreLio.ConstructInfo;
import ObreLio.MethodInfo;
import ObreLio.Refl;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
   Generates the client-side CI wrapper.
 */

public class GenCI
    extends Gen 
{
    /**
     * Class name targeted for the DMN and TCP linkages; libname is the class targeted for LIB.
     */
    private String riName;
    private String libname;
    
    /** use(), which sets proc2 of the generated class; GenRI writes it too */
    static final String USE =
		 "public static void use (CTL.Process prc)\n{\n"+
		 "if (!prc.isAlive())\nthrow new RuntimeException(\"Process \"+prc+\" not running.\");"+
		 "\nproc2 = prc;\n}\n";
    
    public GenCI (String klass)
	throws ClassNotFoundException
    {
	super (klass);
	// All three names come from the same class info with different suffixes, so the generated
	// switches refer to sibling generated classes.
	name = classNamer (cinfo,"CI");
	supername = "RI";
	riName = classNamer (cinfo,"RI");
	libname = classNamer (cinfo,"Local");
    }
    
    @Override
    protected void gen (OutputStreamWriter ostr)
	throws IOException, NoSuchMethodException
    {
	// The fragments form one class body closed by the final brace written last, so every fragment
	// must be written between the head and that brace.
	writeTo (ostr, genHead());
	writeTo (ostr, "private static CTL.Process proc2 = null;\n");
	writeTo (ostr, "private "+name+" self = null;\n");
	writeTo (ostr, genConstructors());
	writeTo (ostr, genWrappers());
	writeTo (ostr, genAccept());
	writeTo (ostr, genGetProc());
	writeTo (ostr, "public PeerID peerID ()\n{\nif (self != null)\nreturn self.peerID();"+
			"\nreturn home;\n}\n");
	writeTo (ostr, USE);
	// A toString is added only when the wrapped class has none. The generated one prefers the
	// process given to use() over the looked-up one and returns null when neither is set.
	if (!cinfo.hasMethod("toString"))
	    writeTo (ostr,
		     "public String toString ()\n{\n"+
		     "if (proc2 != null)\nreturn proc2.toString();\n"+
		     "if (proc != null)\nreturn proc.toString();\n"+
		     "return null;\n"+
		     "}\n");
	writeTo (ostr, "}\n");
    }
    
    /**
       Generates proc(), which returns the process set by use(),
       or else looks one up via CTL_LOC or the first entry of locs.txt.
     */
    
    protected String genGetProc()
	throws IOException
    {
	StringBuffer ret = new StringBuffer();	
	ret.append ("protected static CTL.Process proc ()\n{\n");
	    
	// A process given to use() always wins. Otherwise the generated code resolves the field proc
	// once and returns the same value on later calls.
	ret.append ("if (proc2 != null)\n{\n");
	ret.append ("return proc2;\n}\n");
		
	ret.append ("if (proc == null)\n{\n");
	ret.append ("String CTL_LOC = System.getenv(\"CTL_LOC\");\n");
	// With CTL_LOC set, an unparsable value exits with status 2. Otherwise a CTL_Locator at that
	// location is asked for a location matching this class's fqcncs key. Without CTL_LOC, the
	// first location in locs.txt is used.
	ret.append ("if (CTL_LOC != null)\n{\n");
	ret.append ("Location loc = null;\n");
	ret.append ("try\n{\n");
	ret.append ("loc = new Location(CTL_LOC);\n");
	ret.append ("}\ncatch (RuntimeException e)\n{\n");
	ret.append ("System.out.println(\"CTL_LOC = '\"+CTL_LOC+\"' is not a valid location.\");\n");
	ret.append ("System.exit(2);\n}\n");
	ret
	    .append
	    ("CTL.Process lproc = new CTL.Process(loc);\n"+
	     "CTL_Locator.use(lproc);\n"+
	     "CTL_Locator obj = new CTL_Locator();\n"+
	     "ClassInfo cinfo = new ClassInfo("+name+".class);\n"+
	     "loc = obj.get(cinfo.fqcncs(), new AnyObj(0));\n"+
	     "if (loc != null)\n"+
		 "proc = new CTL.Process(loc);\n"+
	     "}\nelse\n{\n"+
		 "// El-cheapo resource-management\n"+
		 "LinkedList<Location> locs = Location.parseFile(\"locs.txt\");\n"+
		 "proc = new CTL.Process(locs.get(0));\n"+
		 "}\n");
	    
	// A failed lookup ends the process with status 4 instead of returning null.
	ret.append ("if (proc == null)\n{\n");
	ret.append ("System.out.println(\"No matching resource found.\");\n");
	ret.append ("System.exit(4);\n}\n");
	ret.append ("}\nreturn proc;\n}\n");
	return ret.toString();
    }    

    @Override
    protected String genConstructors()
	throws IOException
    {	
	StringBuffer ret = new StringBuffer();
	// Each Konstruktor yields two constructors. One takes only the original parameters and
	// delegates through this(proc(), ...). The other takes an explicit process and switches on its
	// linkage.
	for (Konstruktor con : constr)
	{
	    ret.append ("public "+name+" ("+
			con.params()+"\n");
	    // The comma is emitted only when there are parameters. For len 2 this produces
	    // "this(proc(), arg0, arg1);", and for len 0 it produces "this(proc());".
	    ret.append ("{\nthis(proc()"+
			((con.len()==0)?"":", ")+"");
	    String arglist = "";
	    // Builds "arg0, arg1, ..." with no trailing separator; the same list is reused for all
	    // three linkage cases.
	    for (int j=0; j<con.len(); j++)
		arglist+=(("arg"+j)+
			  ((j==con.len()-1)?"":", "));
	    ret.append (arglist);
	    ret.append (");\n}\n");
	    ret.append ("public "+name+" (CTL.Process proc"+
			((con.len()==0)?"":", ")+
			con.params()+"\n");
	    ret.append ("{\nswitch (proc.loc().linkage())\n{\n");
	    // DMN and TCP both construct the RI class. LIB constructs the Local class, with the extra
	    // false argument to newObj.
	    ret.append ("case Location.DMN:\n"+
			newObj(riName, arglist)); // Remote case
	    ret.append ("case Location.TCP:\n"+
			newObj(riName, arglist)); // Remote case
	    ret.append ("case Location.LIB:\n"+
			newObj(libname,arglist,false)); // Local case
	    ret.append ("}\n");
	    // The linkErr code follows the switch, so it covers linkages with no case.
	    ret.append (linkErr("proc"));
	    ret.append ("}\n");
	}
	
	// An extra constructor taking a single Object with an empty body is always generated, whatever
	// the wrapped constructors are.
	ret.append ("public "+name+" (Object obj)\n{\n}\n");
	
	return ret.toString();
    }
    
    @Override
    protected String genWrappers()
	throws IOException, NoSuchMethodException
    {
	StringBuffer ret = new StringBuffer();
	// Null slots, methods that are not here(), and dont() methods get no wrapper.
	for (int i=0; i<methods.length; i++)
	{
	    Methode meth = methods[i];
	    if (meth == null)
		continue;
	    if (!meth.here() ||
		meth.dont())
		continue;

	    // Variant 0 is the plain wrapper and variant 1 the rr wrapper, whose delegated call has
	    // the "_rr" suffix. Void methods get only variant 0.
	    for (int variant=0; variant<2; variant++)
	    {
		boolean rr = (variant == 1);

		if (meth.isVoid() &&
		    rr)
		    continue;
	    
		// Create wrapper method
		String head = meth.head(rr);
	    
		if (meth.isVoid())
		{
		    if (meth.isStatic())
		    {
			String mname = meth.name();
			if (rr)
			    mname += "_rr";
			// Static void wrappers return right after the chosen call. Only the linkErr code after
			// the switch runs for an unlisted linkage.
			ret.append (head+"\n{\n"+
				    "switch (proc().loc().linkage())\n{\n"+
				    "case Location.DMN:\n"+
				    newMethod(riName, mname, meth.len(), false)+
				    "return;\n"+
				    "case Location.TCP:\n"+
				    newMethod(riName, mname, meth.len(), false)+
				    "return;\n"+
				    "case Location.LIB:\n"+
				    newMethod(libname, mname, meth.len(), false)+
				    "return;\n"+
				    "}\n");
			ret.append (linkErr("proc()"));
			ret.append ("}\n");
		    }
		    else
		    {
			// Instance wrappers never consult proc(); they delegate to the self object.
			ret.append (head+"\n{\n");
			ret.append (newMethod ("self",
					       meth.name()+((rr)?"_rr":""),
					       meth.len(),
					       false));
			ret.append ("}\n");
		    }
		}	    
		else
		{	    
		    if (meth.isStatic())
		    {	    
			String mname = meth.name();
			if (rr)
			    mname += "_rr";
			ret.append (head+"\n{\n"+
				    "switch (proc().loc().linkage())\n{\n"+
				    "case Location.DMN:\n"+
				    newMethod(riName, mname, meth.len())+ // Remote case
				    "case Location.TCP:\n"+
				    newMethod(riName, mname, meth.len())+ // Remote case
				    "case Location.LIB:\n"+
				    newMethod(libname, mname, meth.len())+ // Local case
				    "}\n");
			ret.append (linkErr("proc()"));
			// After the switch and linkErr, the method still needs a return value. It gets the
			// type's default value, or null for the rr variant.
			ret.append ("return "+
				    ((rr)?"null":Refl.defaultVal(meth.returns())) +
				    ";\n}\n");
		    }
		    else
		    {
			ret.append (head+"\n{\n");
			ret.append (newMethod ("self",
					       meth.name()+((rr)?"_rr":""),
					       meth.len()));
			ret.append ("}\n");
		    }
		}
	    }
	}
	return ret.toString();
    }
    
    @Override
    protected String genAccept()
	throws IOException
    {
	return genAccept (this); 
    }
    
    protected static String genAccept (Gen self)
	throws IOException
    {
	StringBuffer ret = new StringBuffer();
	StringBuffer instanceCases = new StringBuffer();
	// Static and instance methods are numbered in separate sequences starting at 1. These numbers
	// must match the fid.ID() values used by callers.
	int staticCase = 1;
	int instCase = 1;
	
	// A const_ annotation on the class suppresses writing arguments back in every method answer.
	boolean _const = self.cinfo.isAnot (const_.class);
	
	ret.append ("@SuppressWarnings(\"unchecked\")\n");
	ret.append ("public static void accept (OIStream in, "+
		    "Header ohead, long objID, FID fid, int id, "+
		    "Env env) " +
		    "throws IOException, ClassNotFoundException, "+
		    "InstantiationException, IllegalAccessException, "+
		    "NoSuchMethodException, InvocationTargetException, "+
		    "CTLException\n");
		
	ret.append ("{\nClass[] args2 = null;\n");
	ret.append ("Header head = null;\n");
	ret.append ("long ID = 0;\n");
	ret.append ("int tag = 0;\n");
	ret.append ("IStream2 args = null;\n");
	ret.append ("rPointer rp = null;\n");
	ret.append ("OOStream out = null;\n");
	// Own host and port, taken from the first communicator
	ret.append ("IPaddr host = env.comm[0].pid().host();\n");
	ret.append ("int port = env.comm[0].pid().port();\n");
	ret.append ("env.log.msg(Logger.DBG2, ohead+\" \"+objID);\n");
	// An objID of 0 means no target object. The last character of the fid name then chooses
	// constructors ('C') or static methods ('S'). Any other objID dispatches to instance methods
	// by fid.ID().
	ret.append ("if (objID==0)\n{\n");
	ret.append ("char c = fid.name().charAt(fid.name().length()-1);\n");
	ret.append ("env.log.msg(Logger.DBG2, new Integer(c).toString());\n");
	ret.append ("env.log.msg(Logger.DBG2, fid.toString());\n");
	ret.append ("switch (c)\n{\n");
	ret.append ("case 'C':\n");
	ret.append ("switch (fid.ID())\n{\n");
	// A constructor's case label is its index in constructors(), so skipped cdont constructors
	// leave gaps instead of shifting later labels.
	for (int i=0;i<self.cinfo.constructors().length; i++)
	{
	    Constructor cons = self.cinfo.constructors()[i];
	    if (cons.isAnnotationPresent(cdont.class))
		continue;
	    ConstructInfo conInfo = new ConstructInfo(cons);
	    ret.append("case "+i+":\n");
	    // The foo<i> array is filled with decoded arguments by genArgList. It stays null for a
	    // no-argument constructor.
	    if(conInfo.params().length < 1)
		ret.append("Object[] foo"+i+" = null;\n");
	    else
	    {
		ret.append(("Object[] foo"+i+" = new Object["+
			    conInfo.params().length+"];\n"));
		for (int j=0; j<conInfo.params().length; j++)
		{
		    genArgList(ret, conInfo.params()[j],
			       i,j,true,
			       conInfo.getParamAnot(j));
		}
	    }
	    // The reply pointer and tag are read after the arguments, matching the order the caller
	    // writes them.
	    ret.append("rp = in.serialRead(rPointer.class);\n");
	    ret.append("env.log.msg(Logger.DBG, \"\"+rp);\n");
	    ret.append("tag = in.readInt();\n");
	    if(conInfo.params().length < 1)
		ret.append("args2 = null;\n");
	    else
	    {
		ret.append(("args2 = new Class["+
			    conInfo.params().length+"];\n"));
		for (int j=0; j<conInfo.params().length; j++)
		{
		    String argType=Refl.convert(conInfo.params()[j]);
		    ret.append(("args2["+j+"] = "));
		    // A type name that Refl.getClass does not resolve at generation time is emitted as a
		    // literal ".class". A resolved one is looked up again at runtime by name.
		    if (Refl.getClass(argType) == null)
			ret.append (argType+".class");
		    else
			ret.append (("Refl.getClass(\""+
				     argType+"\")"));
		    ret.append(";\n");
		}
	    }
	    ret.append(("Constructor c"+i+" = "+self.getFQCN()+".class.\n"));
	    ret.append(("getDeclaredConstructor(args2);\n"));
	    // The new object is registered in env.map. Its ID is returned inside an rPointer addressed
	    // to rp.objID().
	    ret.append(("ID = env.map.createObj(c"+i+", foo"+i+");\n"));
	    ret.append(("args = new IStream2();\n"));
	    ret.append("args.write(new rPointer(ID, env.grp.myInfo()));\n");
	    ret.append(("head = new Header(0, tag, env.grp.myInfo());\n"));
	    ret.append(("Remote.answer(env.comm[id], head, rp.objID(), new Except(),\n"));
	    ret.append(("args);\n"));
	    ret.append(("break;\n"));
	}
	ret.append ("}\nbreak;\n");
	ret.append ("case 'S':\n");
	ret.append ("switch (fid.ID())\n{\n");
	// The method index i is appended to generated names (foo<i>, res<i>, arg<j><i>), so cases
	// sharing one accept body never clash.
	for (int i=0;i<self.cinfo.methods().length; i++)
	{
	    Method method = self.cinfo.methods()[i];
	    if (method == null)
		continue;
	    MethodInfo minfo = new MethodInfo(method);
	    if (method.isAnnotationPresent(dont.class))
	    {
		// A dont method still consumes a case number, keeping later numbers aligned with the
		// caller's numbering.
		if(minfo.isStatic())
		    staticCase++;
		else
		    instCase++;
		continue;
	    }
	    StringBuffer target;
	    // Methods declared by another class are skipped without consuming a case number.
	    if (minfo._class() != self.cinfo._class())
		continue; // Inherited method
	    // Static cases go straight into the 'S' switch. Instance cases are buffered and inserted
	    // later into the objID != 0 branch.
	    if(minfo.isStatic())
	    {
		target=ret;
		target.append("case "+staticCase+":\n");
		staticCase++;
	    }
	    else
	    {
		target=instanceCases;
		target.append("case "+instCase+":\n");
		instCase++;
	    }
	    int j;
	    for (j=0; j<minfo.params().length; j++)
		genArgList (target, minfo.params()[j], i,j, false,
			      minfo.getParamAnot(j));
	    // For builtin methods no reply pointer is read, only the tag.
	    if (!method.isAnnotationPresent (builtin.class))
		target.append("rp = "+
				"in.serialRead(rPointer.class);\n");
	    target.append("tag = "+"in.readInt();\n");
	    if(minfo.isStatic())
		target.append(((minfo.returnsT().equals("void")) ?
				 "": minfo.returnsT()+" res"+i+" = ")+
				(self.getFQCN()+"."+
				 minfo.name()+"(")); 
	    else
	    {
		target.append((self.getFQCN())+
				" foo"+i+" = ("+(self.getFQCN())+
				")env.map.getObj("+
				"(int)objID);\n");
		target.append(((minfo.returnsT().equals("void")) ?
				 "": minfo.returnsT()+" res"+i+" = ")+
				"foo"+i+"."+minfo.name()+"(");
	    }
	    // Argument names concatenate parameter and method index, e.g. parameter 1 of method 3 is
	    // arg13. If there are no parameters, the loop leaves j at 0 and the next line closes the
	    // call.
	    for (j=0; j<minfo.params().length; j++)
		target.append(("arg"+j+i)+
				((j==minfo.params().length-1)?");\n":", "));
	    if (j==0)
		target.append (");\n"); 
	    // The debug message lists each argument, then the result for non-void methods.
	    target.append ("env.log.msg(Logger.DBG, \"Method "+minfo.name()+" was called with arguments\"+");
	    for(j=0;j<minfo.params().length;j++)
	    {
		target.append(("\" arg"+j+" = "+"\"+arg"+j+i)+
				("+\",\"+"));
	    }
	    if(!(minfo.returns().name().equals("void")))
	    {
		target.append("\" and result \"+res"+i+
				"+\".\");\n");
	    }
	    else
		target.append("\".\");\n");
	    // Create answer if method returns values
	    if(!(minfo.returns().name().equals("void")))
	    {
		target.append(("args = new IStream2();\n"));
		// Unless the class is const_, each parameter without const_ is written back before the
		// result. The reply then carries argument values as they are after the call.
		if (!_const)
		    for(int k=0; k<minfo.getParams().length; k++)
		    {
			if (!Refl.hasAnot("@CTL.Annotate.const_()",
					  minfo.getParamAnot(k)))
			    target.append("args.write(arg"+k+i+");\n");	
		    }
		target.append(("args.write(res"+i+");\n"));
		target.append(("head = new Header(0, tag, env.grp.myInfo());\n"));
		target.append(("Remote.answer(env.comm[id], head, rp.objID(), new Except(), args);\n"));
	    }
	    target.append(("break;\n"));
	} 
		
	// Closes the 'S' switch, the character switch and the objID == 0 branch.
	ret.append("}\nbreak;\n}\n");
	ret.append("}\nelse\n{\n");
	ret.append("env.log.msg(Logger.DBG2, fid.toString());\n");
	ret.append("switch (fid.ID())\n{\n");
	// The __putRefCount cases come first in the instance switch, ahead of the buffered
	// instance-method cases.
	ret.append(__putRefCount());
	ret.append(instanceCases.toString());
	ret.append("}\n}\n");
	// The tag is logged on both branches, after either dispatch has run.
	ret.append("env.log.msg(Logger.DBG2, \"Message Tag: \"+tag);\n");
	ret.append("}\n");

	return ret.toString();
    }
}
