/*
 * Starts real daemons and client programs through Support.Programs, and checks where calls end up
 * by reading each daemon's daemon.log. One test routes a client through a locator on daemon A to
 * daemon B. Another stores and reads registry entries. The last checks exit code 4 for a missing
 * resource and exit code 2 for an unparsable CTL_LOC.
 */
package CTL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Support.Programs;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/** Clients find their location through CTL_LOC and a locator, or through the registry. */
public class LookupJobsTest {

    /**
     * The whole log is read again on each call, so each assertion sees everything written so far.
     */
    private static String log(File dir) throws Exception { return new String(Files.readAllBytes(new File(dir, "daemon.log").toPath())); }

    @Test
    public void locatorNamesTheDaemonThatServes() throws Exception {
        int portB = Programs.freePort(), portA = Programs.freePort();
        // dirA is created with B's location, which is what A's locator answers with.
        File dirB = Programs.dir(), dirA = Programs.dir("localhost:" + portB + " dmn");
        java.lang.Process b = Programs.daemon(dirB, portB), a = Programs.daemon(dirA, portA);
        try {
            Map<String, String> env = Map.of("CTL_LOC", "localhost:" + portA + " dmn");
            Programs.Result r = Programs.run(Programs.dir(), env, "Example.Client3");
            assertEquals(r.out, "Hello World!\n", r.out);

            r = Programs.run(Programs.dir(), env, "Support.Clients", "add");
            assertEquals(r.out, "add(3, 4) = 7\n", r.out);

            // The calls reached B and not A, so the client used the location the locator gave
            // rather than CTL_LOC itself.
            assertTrue(log(dirB).contains("Method sayHello was called"));
            assertTrue(log(dirB).contains("Method add was called"));
            assertFalse(log(dirA).contains("Method sayHello was called"));

            Files.write(new File(dirA, "other.txt").toPath(), "lib\n".getBytes());
            r = Programs.run(Programs.dir(), "Support.Clients", "locate", "localhost:" + portA + " dmn");
            // Both locator classes asked at A answer with B, while a locator reading the table
            // other.txt answers lib.
            assertEquals(r.out, "localhost:" + portB + " dmn | localhost:" + portB + " dmn | lib\n", r.out);
        } finally {
            a.destroy();
            b.destroy();
        }
    }

    @Test
    public void registryAnswersAnotherClient() throws Exception {
        int port = Programs.freePort();
        java.lang.Process d = Programs.daemon(Programs.dir(), port);
        try {
            File client = Programs.dir("localhost:" + port + " dmn");
            assertEquals(0, Programs.run(client, "Support.Clients", "regist", "moo", "localhost:7007 dmn").rc);
            assertEquals("get = localhost:7007 dmn\n", Programs.run(client, "Support.Clients", "get", "moo").out);
            assertEquals("get = null\n", Programs.run(client, "Support.Clients", "get", "foo").out);
            String loc = "localhost:" + port + " dmn";
            assertEquals("get = localhost:7007 dmn\n", Programs.run(Programs.dir(), "Support.Clients", "get", "moo", loc).out);
            // An empty table name gives the same answer as naming no table.
            assertEquals("get = localhost:7007 dmn\n", Programs.run(Programs.dir(), "Support.Clients", "get", "moo", loc, "").out);
        } finally {
            d.destroy();
        }
    }

    @Test
    public void noLocationAndInvalidLocator() throws Exception {
        int port = Programs.freePort();
        File dir = Programs.dir();
        // Without locs.txt the daemon can name no location, so the client ends with code 4.
        Files.delete(new File(dir, "locs.txt").toPath());
        java.lang.Process d = Programs.daemon(dir, port);
        try {
            Programs.Result r = Programs.run(Programs.dir(), Map.of("CTL_LOC", "localhost:" + port + " dmn"), "Example.Client3");
            assertEquals(r.out, 4, r.rc);
            assertTrue(r.out, r.out.endsWith("No matching resource found.\n"));
        } finally {
            d.destroy();
        }
        // The daemon has already been stopped; this check only needs CTL_LOC to fail to parse.
        Programs.Result r = Programs.run(Programs.dir(), Map.of("CTL_LOC", "nowhere"), "Example.Client3");
        assertEquals(2, r.rc);
        assertEquals("CTL_LOC = 'nowhere' is not a valid location.\n", r.out);
    }
}
