package CodeGen;

import java.io.IOException;

/** This class generates the debug interface <X>Debug; it is only run
    when the debugger (Debug.Debugger.DebuggerMain) is available.
    @see Gen
 */
public class GenDebug extends Gen {

    /** Constructor */
    public GenDebug(String _class) throws ClassNotFoundException {
        super(_class);
        name = classNamer(cinfo, "Debug");
        supername = classNamer(cinfo, "CI");
        }

    protected String genConstructors() throws IOException {
        return "public "+name+" ()\n{\nsuper((Object)null);\n}\n";
        }
}
