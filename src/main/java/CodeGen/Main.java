package CodeGen;

/** This class generates the RemoteInterfaces and the ClientInterfaces
    and puts them in the respective directories, if they are needed.

    Examines the given classes, and generates the CIs and RIs for each class.
 */
public class Main {
    
    /** main method

        Generates the CIs and RIs for each class given as program
        arguments
     */
    public static void main(final String[] args) {
        try {
            for (int i=0; i < args.length; i++) {
                // Empty arguments are skipped.
                if (args[i].equals("")) continue;
                
                // The RI is generated first; a CTLI class gets only its RI.
                final Gen g = new GenRI(args[i]);
                g.generate();
                // nothing more to generate for this class
                if (g.isCTLI()) continue;
                new GenCI(args[i]).generate();
                new GenLocal(args[i]).generate();
                try {
                    // generate a DebugInterface only if the debugger is available
                    Class.forName("Debug.Debugger.DebuggerMain");
                    new GenDebug(args[i]).generate();
                    }
                catch (ClassNotFoundException e) { 
                    // everything is just fine
                    }
                }
            } catch (Exception e) {
                // The try encloses the whole loop, so one failing class stops generation for all
                // later ones.
                System.out.println("CodeGen: main():\n\t"+e);
                e.printStackTrace();
                }
        }
}
