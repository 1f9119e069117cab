/*
 * Runs the CodeGen program in a fresh directory, compiles what it writes with the system Java
 * compiler, and starts daemons and clients with those classes ahead of the built ones. The tests
 * check that the generated Hello, Mathe and Crypt classes give the expected output over daemon and
 * lib locations. They also check that a generated locator finds the serving daemon, and how
 * CodeGen treats empty and unknown class names.
 */
package CodeGen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Support.Programs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Test;

/** CodeGen writes the CI, RI and Local classes of a component; compiled in place of the committed ones they work. */
public class CodeGenJobsTest {

    private static final String[] NAMES = { "HelloCI", "HelloRI", "HelloLocal", "MatheCI", "MatheRI", "MatheLocal", "CryptCI", "CryptRI", "CryptLocal" };

    /** Runs CodeGen on the classes in a new directory and compiles the named generated classes into its classes/. */
    private static File generate(String[] names, String... classNames) throws Exception {
        File dir = Programs.dir(), classes = new File(dir, "classes");
        List<String> cmd = new ArrayList<String>(List.of("CodeGen.Main"));
        cmd.addAll(List.of(classNames));
        Programs.Result r = Programs.run(dir, cmd.toArray(new String[0]));
        // CodeGen must print nothing when it succeeds.
        assertEquals(r.out, "", r.out);
        List<String> javac = new ArrayList<String>(List.of("-nowarn", "-d", classes.getPath(), "-cp", Programs.CP));
        // Only the named classes are compiled, each from the galroVan directory that CodeGen wrote
        // into.
        for (String n : names) javac.add(new File(dir, "galroVan/" + n + ".java").getPath());
        // A return value of 0 from the compiler means every file compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));
        return classes;
    }

    /** A program in a new directory with the generated classes ahead of the built ones. */
    private static ProcessBuilder java(File classes, String... args) throws Exception {
        ProcessBuilder pb = Programs.java(Programs.dir(), args);
        // Element 2 of the command is replaced by a class path that starts with the generated
        // classes; the ':' separator is the Unix one.
        pb.command().set(2, classes + ":" + Programs.CP);
        return pb;
    }

    @Test
    public void generatedClassesServeHelloAndMathe() throws Exception {
        // The empty class name is skipped by CodeGen, as the last test checks.
        File classes = generate(NAMES, "Impl.Hello", "", "Impl.Mathe", "Components.Crypt");

        String expected = "Hello World! foobar x 7\ny 12 3 -1 6 1.0 0.0 (1.0, 0.0)\n";
        int port = Programs.freePort();
        java.lang.Process d = Programs.daemon(Programs.dir(), port, classes.getPath());
        try {
            String dmn = "localhost:" + port + " dmn";
            for (String[] locs : new String[][] { { dmn, "lib" }, { "lib", dmn } }) {
                java.lang.Process c = java(classes, "Support.GeneratedClients", locs[0], locs[1]).start();
                // The == test holds only for the dmn entry, because the array holds that same
                // String object. A daemon-first run ends with foobar, and a lib-first run ends
                // with a NullPointerException line.
                assertEquals(locs[0], expected + (locs[0] == dmn ? "foobar\n" : "java.lang.NullPointerException\n"), new String(c.getInputStream().readAllBytes()));
            }
        } finally {
            d.destroy();
        }
    }

    /** The locator generated from its CTLI class looks up the daemon that serves, and reports when there is none. */
    @Test
    public void generatedLocatorFindsTheServingDaemon() throws Exception {
        File classes = generate(new String[] { "CTL_Locator" }, "Resourcery.CTL_LocatorCTLI");
        int portB = Programs.freePort(), portA = Programs.freePort(), portE = Programs.freePort();
        File dirB = Programs.dir();
        // A gets B's location and the generated classes, while E gets the generated classes but no
        // other location.
        java.lang.Process b = Programs.daemon(dirB, portB), a = Programs.daemon(Programs.dir("localhost:" + portB + " dmn"), portA, classes.getPath()),
            e = Programs.daemon(Programs.dir(), portE, classes.getPath());
        try {
            for (int port : new int[] { portA, portE }) {
                ProcessBuilder pb = java(classes, "Example.Client3");
                pb.environment().put("CTL_LOC", "localhost:" + port + " dmn");
                java.lang.Process c = pb.start();
                String out = new String(c.getInputStream().readAllBytes());
                if (port == portA) assertEquals(out, "Hello World!\n", out);
                else assertTrue(out, out.endsWith("No matching resource found.\n") && c.waitFor() == 4);
            }
            assertTrue(new String(Files.readAllBytes(new File(dirB, "daemon.log").toPath())).contains("Method sayHello was called"));
        } finally {
            a.destroy();
            b.destroy();
            e.destroy();
        }
    }

    @Test
    public void emptyArgumentSkippedAndUnknownClassReported() throws Exception {
        File dir = Programs.dir();
        Programs.Result r = Programs.run(dir, "CodeGen.Main", "", "Impl.Nope");
        assertTrue(r.out, r.out.startsWith("CodeGen: main():\n\tjava.lang.ClassNotFoundException: Impl.Nope\n"));
        // The directory still holds a single entry, so CodeGen added no file for either argument.
        assertEquals(1, dir.list().length);
    }
}
