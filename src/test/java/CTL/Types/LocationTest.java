/*
 * Parses location strings of the lib, daemon and SSH service kinds and checks each part that
 * Location exposes. It also checks that an unknown linkage is rejected and that a locs.txt-style
 * file is read correctly.
 */
package CTL.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.Test;

/** locs.txt lines of each linkage. */
public class LocationTest {

    @Test
    public void lib() {
        Location loc = new Location("lib");
        assertEquals(Location.LIB, loc.linkage());
        assertTrue(loc.isLocal());
        assertNull(loc.path());
    }

    @Test
    public void daemon() {
        Location loc = new Location("localhost:7000 dmn");
        assertEquals(Location.DMN, loc.linkage());
        assertEquals("localhost", loc.host());
        assertEquals(7000, loc.port());
        assertNull(loc.path());
        assertEquals("localhost:7000 dmn", loc.toString());
    }

    @Test
    public void sshService() {
        Location loc = new Location("me:secret@example.org:/opt/ctl/bin/ctl-service tcp");
        assertEquals(Location.TCP, loc.linkage());
        assertEquals("me", loc.user);
        assertTrue(loc.hasPassword());
        assertEquals("example.org", loc.host());
        // With no port in the string, the SSH default of 22 is used.
        assertEquals(22, loc.port());
        // The path is the directory part before the last slash, and the command is the last
        // segment.
        assertEquals("/opt/ctl/bin", loc.path());
        assertEquals("ctl-service", loc.cmd());
        // toString gives a string that parses back to the same location.
        assertEquals(loc.toString(), new Location(loc.toString()).toString());
        // A path without a leading slash is kept relative.
        assertEquals("ctl/bin", new Location("localhost:ctl/bin/ctl-service tcp").path());
    }

    @Test(expected = RuntimeException.class)
    public void unknownLinkage() {
        new Location("localhost:7000 foo");
    }

    @Test
    public void fileSkipsCommentsAndEmptyLines() throws Exception {
        File f = File.createTempFile("locs", ".txt");
        Files.write(f.toPath(), "# daemon\n\nlocalhost:7000 dmn\nlib\n".getBytes());
        // Lines starting with # and empty lines are skipped, so two locations remain.
        LinkedList<Location> locs = Location.parseFile(f);
        assertEquals(2, locs.size());
        assertEquals(Location.DMN, locs.get(0).linkage());
        assertEquals(Location.LIB, locs.get(1).linkage());
    }
}
