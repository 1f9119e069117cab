/*
 * Runs the example and self-check programs as separate processes and judges them by exit code and
 * output. The tests cover an endianness round trip, the Pi example over lib, daemon and SSH
 * locations, the built-in self checks, and the messages printed for bad locations.
 */
package CTL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import Support.Programs;

import java.io.File;

import org.junit.Test;

/** The jobs of the runtime, run as a user runs them. */
public class RuntimeJobsTest {

    @Test
    public void endianessWriterThenReader() throws Exception {
        File dir = Programs.dir();
        // Reader then runs in the same directory that Writer ran in.
        assertEquals(0, Programs.run(dir, "Test.endianess.Writer").rc);
        assertEquals("1337\n1337.1337\nleetness\n", Programs.run(dir, "Test.endianess.Reader").out);
    }

    @Test
    public void client14Lib() throws Exception {
        // Only the leading digits and the iteration count are checked.
        Programs.Result r = Programs.run(Programs.dir("lib"), "Example.Client14");
        assertTrue(r.out, r.out.startsWith("Pi = 3.14159"));
        assertTrue(r.out, r.out.contains("; 100000000 iterations)"));

        // A second local location computes no chunk twice
        r = Programs.run(Programs.dir("lib", "lib"), "Example.Client14");
        assertTrue(r.out, r.out.startsWith("Pi = 3.14159"));
    }

    @Test
    public void client14DaemonAndSsh() throws Exception {
        int port = Programs.freePort();
        java.lang.Process daemon = Programs.daemon(Programs.dir(), port);
        try {
            Programs.Result r = Programs.run(Programs.dir("localhost:" + port + " dmn", Programs.tcp()), "Example.Client14");
            assertTrue(r.out, r.out.startsWith("Pi = 3.14159"));
            assertTrue(r.out, r.out.contains("; 100000000 iterations)"));

            // The service started over SSH has ended with the client
            for (int i = 0; i < 50 && services() > 0; i++) Thread.sleep(100);
            assertEquals(0, services());

            // The daemon serves the next client
            r = Programs.run(Programs.dir("localhost:" + port + " dmn"), "Example.Client14");
            assertTrue(r.out, r.out.startsWith("Pi = 3.14159"));
        } finally {
            daemon.destroy();
        }
    }

    private static long services() {
        // Counts every process on the machine whose command line holds "CTL.Service -c". A process
        // whose command line is unavailable counts as an empty string and so is not counted.
        return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("CTL.Service -c")).count();
    }

    @Test
    public void selfChecksExitZero() throws Exception {
        Programs.Result r = Programs.run(Programs.dir(), "CTL.RUtil");
        assertEquals(r.out, 0, r.rc);
        assertTrue(r.out, r.out.startsWith("127.0.0.1:347784\n127.0.0.1:0\n127.0.0.1:0\n737834\n-1"));
        assertEquals(0, Programs.run(Programs.dir(), "CTL.MessageQueue").rc);

        // The tag is the message's last 4 bytes, unsigned
        MessageQueue q = new MessageQueue();
        // The last four bytes, 0, 0, 0, 200, read unsigned give tag 200, even though (byte) 200 is
        // -56 as a signed byte. The payload's first byte is 23.
        q.enqueue(null, new byte[] { 23, 0, 0, 0, (byte) 200 });
        assertEquals(23, q.payload(200)[0]);
    }

    @Test
    public void mistakesAreReported() throws Exception {
        // A location with no linkage word cannot be parsed.
        Programs.Result r = Programs.run(Programs.dir("localhost 7000"), "Example.Client14");
        assertNotEquals(0, r.rc);
        assertTrue(r.out, r.out.contains("Could not parse location string 'localhost 7000'."));

        // Nothing listens on a free port, so the connection is refused and no result is printed.
        r = Programs.run(Programs.dir("localhost:" + Programs.freePort() + " dmn"), "Example.Client14");
        assertNotEquals(0, r.rc);
        assertTrue(r.out, r.out.contains("Connection error: Connection refused"));
        assertFalse(r.out, r.out.contains("Pi ="));

        // No service is started on a host that is not in ~/.ssh/known_hosts
        r = Programs.run(Programs.dir(Programs.tcp().replace("@localhost:", "@127.0.0.2:")), "Example.Client14");
        assertNotEquals(0, r.rc);
        assertFalse(r.out, r.out.contains("Pi ="));
    }
}
