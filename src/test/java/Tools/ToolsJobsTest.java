/*
 * Runs the project's tools as separate JVMs through Programs and checks their exit codes, output
 * and the files they leave. Most tests get a fresh working directory from Programs.dir; the
 * GarveTix tests run in the project directory and share /tmp/test, so each deletes it first. The
 * debugger test plays the debugger with a socket thread whose port reaches Example.Client3 through
 * the CTL_DEBUGGER variable, while a daemon from Programs.daemon serves the client's calls.
 */
package Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import CTL.Remote;
import CTL.Streams.OIStream;
import CTL.Streams.OOStream;
import CTL.Types.Header;
import CTL.Types.PeerID;
import Support.Programs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The jobs of the tools, run as a user runs them. */
public class ToolsJobsTest {

    @Test
    public void dotClass() throws Exception {
        // DotClass writes galroVan.dot into the working directory, so an empty directory keeps
        // output of earlier runs from being read.
        File dir = Programs.dir();
        String classes = new File("target/classes").getAbsolutePath();
        assertEquals(0, Programs.run(dir, "DotClass.Main", classes, "galroVan").rc);
        String dot = new String(Files.readAllBytes(new File(dir, "galroVan.dot").toPath()));
        // The dot text doubles as the failure message, showing what edges were written.
        assertTrue(dot, dot.contains("\"galroVan.HelloRI\" -> \"galroVan.HelloCI\""));
        // Needs the Graphviz dot command on the PATH; exit code 0 shows the written file is valid
        // dot input.
        assertEquals(0, new ProcessBuilder("dot", "-Tpng", "-o", "galroVan.png", "galroVan.dot").directory(dir).inheritIO().start().waitFor());

        // A directory without a package argument is a usage error: exit code 1 and the usage line.
        Programs.Result r = Programs.run(dir, "DotClass.Main", classes);
        assertEquals(1, r.rc);
        assertTrue(r.out, r.out.contains("Usage: java Tools.DotClass [directory] [package]"));
    }

    @Test
    public void hitmanClient() throws Exception {
        byte[] file = "hello file\n".getBytes();
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/f.txt", x -> { x.sendResponseHeaders(200, file.length); x.getResponseBody().write(file); x.close(); });
        server.start();
        try {
            Programs.Result r = Programs.run(Programs.dir(), "Hitman.HTTP.Client", "http://localhost:" + server.getAddress().getPort() + "/f.txt");
            // The client prints "Moongoo!" before the body, and one more newline after it.
            assertEquals("Moongoo!\nhello file\n\n", r.out);
        } finally {
            server.stop(0);
        }
        // No server listens for this call: the https scheme is rejected with exit code 4 and a
        // message naming the protocol.
        Programs.Result r = Programs.run(Programs.dir(), "Hitman.HTTP.Client", "https://localhost/f.txt");
        assertEquals(4, r.rc);
        assertEquals("Unsupported protocol https.\n", r.out);
    }

    @Test
    public void garveTix() throws Exception {
        // Removes any /tmp/test left by an earlier run so the comparison sees only this run's
        // file.
        Files.deleteIfExists(Paths.get("/tmp/test"));
        // Runs in the project directory, where data/test.tmpl is found.
        assertEquals(0, Programs.run(new File("."), "GarveTix.Files").rc);
        assertArrayEquals(Files.readAllBytes(Paths.get("data/test.tmpl")), Files.readAllBytes(Paths.get("/tmp/test")));
        assertEquals("[foo, bar, moo]\n", Programs.run(Programs.dir(), "GarveTix.Strings").out);
    }

    @Test
    public void garveTixTargetNotWritable() throws Exception {
        Files.deleteIfExists(Paths.get("/tmp/test"));
        // A directory at the target path makes writing the file fail; the program must then exit
        // non-zero and name the path.
        Files.createDirectory(Paths.get("/tmp/test"));
        try {
            Programs.Result r = Programs.run(new File("."), "GarveTix.Files");
            assertTrue(r.out, r.rc != 0 && r.out.contains("/tmp/test"));
        } finally {
            // Removed so that garveTix and later runs find no directory there.
            Files.delete(Paths.get("/tmp/test"));
        }
    }

    /** Plays the debugger: receives a copy of each message Client3 sends and answers tag 4. */
    @Test
    public void debuggerReceivesClientMessages() throws Exception {
        // Port 0 gives any free port; the client learns it from CTL_DEBUGGER below.
        ServerSocket sink = new ServerSocket(0);
        // Synchronized because the sink thread adds and the test thread reads.
        List<Integer> tags = Collections.synchronizedList(new ArrayList<Integer>());
        Thread t = new Thread(() -> {
            try (Socket s = sink.accept()) {
                OIStream in = new OIStream(s.getInputStream());
                OOStream out = new OOStream(s.getOutputStream());
                // Reads headers until serialRead gives null, then the thread ends and closes the
                // socket.
                for (Header h; (h = in.serialRead(Header.class)) != null; ) {
                    tags.add(h.tag());
                    // Skips the h.getSize() bytes of the message body so the next read starts at a
                    // header.
                    in.readNBytes((int) h.getSize());
                    // Every message gets one answer header carrying tag 4.
                    out.serialWrite(new Header(0, 4, new PeerID("localhost", sink.getLocalPort()), -1));
                    out.flush();
                }
            } catch (Exception e) { e.printStackTrace(); }
        });
        t.start();

        int port = Programs.freePort();
        java.lang.Process daemon = Programs.daemon(Programs.dir(), port);
        try {
            // locs.txt lists the daemon as the only location.
            Programs.Result r = Programs.run(Programs.dir("localhost:" + port + " dmn"),
                                             Map.of("CTL_DEBUGGER", "localhost:" + sink.getLocalPort()), "Example.Client3");
            assertEquals(r.out, 0, r.rc);
            assertTrue(r.out, r.out.contains("Hello World!"));
            assertTrue(tags.toString(), tags.contains(Remote.RMI));
            // The last message the client sent carries tag -1.
            assertEquals(tags.toString(), -1, (int) tags.get(tags.size() - 1));
        } finally {
            daemon.destroy();
            sink.close();
        }
    }
}
