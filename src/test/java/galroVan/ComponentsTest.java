/*
 * Checks the generated client interfaces (names ending in CI) and static remote calls (ending in
 * RI) against two processes: a daemon started once for the class on a free port, and the
 * in-process "lib" location. start runs once before all tests and stop kills the daemon after
 * them; the static fields are shared by every test. Most tests loop over both() and call use(p)
 * first, which sets the process that wrappers made without one are created on, so each pass reruns
 * the same checks there. Checks on daemon.log rely on the daemon logging the calls it serves.
 */
package galroVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import CTL.CCompat.AnyObj;
import CTL.CCompat.CArray;
import CTL.Types.Location;
import CTL.Types.Tupel;
import CTL.rResult;

import Impl.Types.DoubleDash;
import Impl.Types.MyRef;
import Impl.Types.TripleDash;

import Support.Programs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each component through its client interface, over a daemon (dmn) and in-process (lib). */
public class ComponentsTest {

    /**
     * The daemon JVM, destroyed in stop.
     */
    private static java.lang.Process daemon;
    /**
     * The daemon's working directory, where daemon.log is written.
     */
    private static File dir;
    /**
     * dmn reaches the daemon over "localhost:port dmn"; lib runs components inside this JVM.
     */
    private static CTL.Process dmn, lib;

    /**
     * Kept for client13, which writes the daemon's location into a locs.txt of its own.
     */
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        port = Programs.freePort();
        dir = Programs.dir();
        daemon = Programs.daemon(dir, port);
        dmn = new CTL.Process(new Location("localhost:" + port + " dmn"));
        lib = new CTL.Process(new Location("lib"));
    }

    @AfterClass
    public static void stop() { daemon.destroy(); }

    /**
     * dmn comes first, so each looping test checks the daemon before lib.
     */
    private static CTL.Process[] both() { return new CTL.Process[] { dmn, lib }; }

    /**
     * Polls up to 100 times at 50 ms (5 s) for the file, then always sleeps 100 ms more; a file
     * still missing fails the caller's assertion.
     */
    private static void waitFor(File f) throws InterruptedException {
        for (int i = 0; i < 100 && !f.exists(); i++) Thread.sleep(50);
        Thread.sleep(100);
    }

    @Test
    public void hello() {
        for (CTL.Process p : both()) {
            HelloCI.use(p);
            assertEquals("Hello World!", new HelloCI().sayHello());
        }
    }

    @Test
    public void helloOverSsh() throws Exception {
        // The tcp location from Programs.tcp launches bin/ctl-service as the current user on
        // localhost.
        CTL.Process p = new CTL.Process(new Location(Programs.tcp()));
        HelloCI.use(p);
        assertEquals("Hello World!", new HelloCI().sayHello());
        p.stopService();
        // Waits up to 10 s (100 × 100 ms) for the stopped process to end.
        for (int i = 0; i < 100 && p.isAlive(); i++) Thread.sleep(100);
        try {
            // use on an ended process must throw, with a message naming the process.
            GroupCI.use(p);
            fail("use() took a process that has ended");
        } catch (RuntimeException e) {
            assertEquals("Process " + p + " not running.", e.getMessage());
        }
    }

    /**
     * Busy-waits with no timeout, so a result that never arrives hangs the test.
     */
    private static Object value(rResult r) {
        while (!r.received());
        return r.value();
    }

    /** A wrapper made with a process of its own is created and called there, whatever process its class uses by default. */
    @Test
    public void explicitProcess() throws Exception {
        for (CTL.Process p : both()) {
            // The class default goes to the other process so the call can only reach p through the
            // explicit constructor argument.
            CTL.Process other = p == dmn ? lib : dmn;
            AnythingCI.use(other);
            // Only the dmn pass sends 8, so "foo1: 8" in daemon.log shows that call ran on the
            // daemon and not on lib, whose pass sends 9.
            new AnythingCI(p).foo1(p == dmn ? 8 : 9);
            MatheCI.use(other);
            assertEquals("x", new MatheCI(p, "x", true).getFoo());
            EvCalcCI.use(other);
            assertEquals(28, new EvCalcCI(p).barfoo(4, 7));
            EvilArrayTestCI.use(other);
            assertArrayEquals(new int[] { 1 }, new EvilArrayTestCI(p).foo1(new int[] { 1 }));
            CallByReferenceCI.use(other);
            assertEquals(42, new CallByReferenceCI(p).test(new MyRef(41)).get());
            SendCI.use(other);
            assertArrayEquals(new int[] { 7 }, new SendCI(p).send(new int[] { 7 }));
            _default.AddCI.use(other);
            assertEquals(7, new _default.AddCI(p).add(3, 4));
            // A new folder on each pass keeps the key file of the dmn pass from satisfying the lib
            // pass.
            File folder = Files.createTempDirectory("crypt").toFile();
            CryptCI.use(other);
            new CryptCI(p, folder.getPath()).createKey("k");
            waitFor(new File(folder, "k"));
            assertTrue(new File(folder, "k").exists());
        }
        // Defaults point to lib while every call below names dmn, so results show the explicit
        // process is used.
        PiSimpleCI.use(lib);
        ApplicationCI.use(lib);
        MatheCI.use(lib);
        GroupCI.use(lib);
        assertNotNull(new PiSimpleCI(dmn).peerID());
        assertNotNull(new ApplicationCI(dmn).peerID());
        // Static RI calls take the process first; the _rr forms return an rResult that value()
        // waits on.
        assertEquals(3.2, PiSimpleRI.calc(dmn, 1, 1, 1), 0);
        assertEquals(3.2, (Double) value(PiSimpleRI.calc_rr(dmn, 1, 1, 1)), 0);
        assertEquals("Application finished.", ApplicationRI.run(dmn));
        assertEquals("Application finished.", value(ApplicationRI.run_rr(dmn)));
        assertEquals("foobar", MatheRI.foobar(dmn));
        // Returns no value; the daemon's log line is polled for up to 5 s (50 × 100 ms) instead.
        GroupRI.recvException(dmn, "moo");
        String log = "";
        for (int i = 0; i < 50 && !log.contains("Remote exception: moo"); i++) {
            Thread.sleep(100);
            log = new String(Files.readAllBytes(new File(dir, "daemon.log").toPath()));
        }
        assertTrue(log, log.contains("foo1: 8") && log.contains("Remote exception: moo"));
    }

    @Test
    public void mathe() {
        for (CTL.Process p : both()) {
            MatheCI.use(p);
            // No process argument, so the object is made where use(p) pointed.
            MatheCI m = new MatheCI("x", true);
            assertEquals("x", m.getFoo());
            assertEquals("foobar", MatheCI.foobar());
            assertEquals(7, m.add(3, 4));
            m.setFoo("y");
            assertEquals("y", m.getFoo());
            assertEquals(12, m.mul(3, 4));
            // Integer division: 7 / 2 gives 3.
            assertEquals(3, m.div(7, 2));
            assertEquals(-1, m.sub(3, 4));
            assertEquals(6, m.add_a(new int[] { 1, 2, 3 }));
            assertEquals(1.0, m.log(Math.E), 1e-12);
            assertEquals(0.0f, m.log(1f), 0);
            // log(e) = 1 and log(1) = 0, so (e, 1) maps to (1.0, 0.0).
            assertEquals("(1.0, 0.0)", m.loglog(new DoubleDash(Math.E, 1)).toString());
        }
    }

    private static CArray<Double> array(double... v) {
        CArray<Double> a = new CArray<Double>(v.length);
        for (int i = 0; i < v.length; i++) a.set(i, v[i]);
        return a;
    }

    /**
     * A row count paired with the matrix values; the Class array gives the item types the Tupel
     * holds.
     */
    private static Tupel<Long, CArray<Double>> matrix(long rows, double... v) throws Exception {
        Tupel<Long, CArray<Double>> t = new Tupel<Long, CArray<Double>>(new Class[] { Long.class, CArray.class });
        t.setItem(0, rows);
        t.setItem(1, array(v));
        return t;
    }

    private static void assertArray(CArray<Double> a, double... v) {
        assertEquals(v.length, a.length());
        // Lengths must match, and each value within 1e-9.
        for (int i = 0; i < v.length; i++) assertEquals(v[i], a.get(i), 1e-9);
    }

    @Test
    public void linalg() throws Exception {
        for (CTL.Process p : both()) {
            LinalgCI.use(p);
            LinalgCI l = new LinalgCI();
            // Read row by row, rows (2,1,1), (1,3,2), (1,0,0); x = (6,15,-23) gives 12+15-23 = 4,
            // 6+45-46 = 5 and 6, matching b.
            Tupel<Long, CArray<Double>> a = matrix(3, 2, 1, 1, 1, 3, 2, 1, 0, 0);
            CArray<Double> b = array(4, 5, 6);
            assertArray(l.solve_LU(a, b), 6, 15, -23);
            assertArray(l.solve_QR(a, b), 6, 15, -23);
            assertArray(l.solve_QRPT(a, b), 6, 15, -23);
            assertArray(l.solve_SV(a, b), 6, 15, -23);
            assertArray(l.solve_HH(a, b), 6, 15, -23);
            // Rows (4,2), (2,3) form a symmetric positive definite matrix; x = (1,1) gives 6 and
            // 5.
            assertArray(l.solve_cholesky(matrix(2, 4, 2, 2, 3), array(6, 5)), 1, 1);
            // Rows (1,0), (0,1), (1,1) with b = (1,1,0): the normal equations 2x+y = 1 and x+2y =
            // 1 give x = y = 1/3; the third array has the length of b.
            assertArray(l.solve_QR_ls(matrix(3, 1, 0, 0, 1, 1, 1), array(1, 1, 0), array(0, 0, 0)), 1 / 3., 1 / 3.);
        }
    }

    @Test
    public void evCalc() {
        for (CTL.Process p : both()) {
            EvCalcCI.use(p);
            EvCalcCI e = new EvCalcCI();
            assertEquals(28, e.barfoo(4, 7));
            assertEquals(6.0, e.futzi(new TripleDash(1, 2, 3)), 0);
            assertEquals("(1.0, 2.0, 3.0)", e.send(new TripleDash(1, 2, 3)).toString());
            assertEquals("b", e.last(new LinkedList<String>(Arrays.asList("a", "b"))));
        }
    }

    @Test
    public void evilArrays() {
        for (CTL.Process p : both()) {
            EvilArrayTestCI.use(p);
            EvilArrayTestCI e = new EvilArrayTestCI();
            assertArrayEquals(new int[] { 1, -2 }, e.foo1(new int[] { 1, -2 }));
            assertArrayEquals(new String[] { "a", "bc" }, e.foo2(new String[] { "a", "bc" }));
            assertEquals("[(1.0, 2.0)]", Arrays.toString(e.foo3(new DoubleDash[] { new DoubleDash(1, 2) })));
            // An empty array must come back empty, not as null.
            assertEquals(0, e.foo3(new DoubleDash[0]).length);
        }
    }

    @Test
    public void send() {
        for (CTL.Process p : both()) {
            SendCI.use(p);
            SendCI s = new SendCI();
            assertArrayEquals(new short[] { 1, -2 }, s.send(new short[] { 1, -2 }));
            assertArrayEquals(new boolean[] { true, false }, s.send(new boolean[] { true, false }));
            assertArrayEquals(new byte[] { 3 }, s.send(new byte[] { 3 }));
            assertArrayEquals(new char[] { 'x' }, s.send(new char[] { 'x' }));
            assertArrayEquals(new double[] { 1.5 }, s.send(new double[] { 1.5 }), 0);
            assertArrayEquals(new float[] { 2.5f }, s.send(new float[] { 2.5f }), 0);
            assertArrayEquals(new int[] { 7 }, s.send(new int[] { 7 }));
            // Empty array round trip.
            assertArrayEquals(new int[0], s.send(new int[0]));
            // 2^40 is beyond int range, so the full 64 bits must survive the transfer.
            assertArrayEquals(new long[] { 1L << 40 }, s.send(new long[] { 1L << 40 }));
        }
    }

    @Test
    public void chains() {
        for (CTL.Process p : both()) {
            ChainCI.use(p);
            assertEquals(3.1623529411764704, new ChainCI().calcPI(2), 1e-12);
            ChainCCI.use(p);
            // 3.2 is also what PiSimpleRI.calc gives for (1, 1, 1) in explicitProcess.
            assertEquals(3.2, new ChainCCI().calcPI(1), 1e-12);
        }
    }

    @Test
    public void anythingAndApplication() throws Exception {
        // Only dmn is used for Anything because its calls are checked through daemon.log.
        AnythingCI.use(dmn);
        AnythingCI a = new AnythingCI();
        a.foo1(7);
        a.foo0(new AnyObj("moo"));
        ApplicationCI.use(dmn);
        assertEquals("Application finished.", ApplicationCI.run());
        // Read once without polling, so the log lines must already be there when the calls return.
        String log = new String(Files.readAllBytes(new File(dir, "daemon.log").toPath()));
        assertTrue(log, log.contains("foo1: 7") && log.contains("foo0: AnyObj(moo)"));

        ApplicationCI.use(lib);
        assertEquals("Application finished.", ApplicationCI.run());
    }

    @Test
    public void callByReference() {
        for (CTL.Process p : both()) {
            CallByReferenceCI.use(p);
            MyRef ref = new MyRef(41);
            // MyRef(41) must come back holding 42.
            assertEquals(42, new CallByReferenceCI().test(ref).get());
        }
    }

    @Test
    public void add() {
        for (CTL.Process p : both()) {
            _default.AddCI.use(p);
            assertEquals(7, new _default.AddCI().add(3, 4));
        }
    }

    @Test
    public void crypt() throws Exception {
        for (CTL.Process p : both()) {
            File folder = Files.createTempDirectory("crypt").toFile();
            Files.write(new File(folder, "a.txt").toPath(), "Hello crypt\n".getBytes());
            CryptCI.use(p);
            CryptCI c = new CryptCI(folder.getPath());
            // Key k encrypts a.txt; breakCipher writes b.txt and key k2; decrypting with k2 writes
            // c.txt; k2 must equal k.
            c.createKey("k");
            c.encrypt("a.txt", "a.enc", "k");
            c.breakCipher("a.enc", "b.txt", "k2", 0);
            c.decrypt("a.enc", "c.txt", "k2");
            // Waits only for c.txt, the last file written.
            waitFor(new File(folder, "c.txt"));
            assertEquals("Hello crypt\n", new String(Files.readAllBytes(new File(folder, "b.txt").toPath())));
            assertEquals("Hello crypt\n", new String(Files.readAllBytes(new File(folder, "c.txt").toPath())));
            assertEquals(new String(Files.readAllBytes(new File(folder, "k").toPath())),
                         new String(Files.readAllBytes(new File(folder, "k2").toPath())));
        }
        try {
            // A local Crypt with a null folder fails in its constructor with a RuntimeException
            // caused by NullPointerException.
            new CryptCI(lib, null);
            fail("a local Crypt without a folder was made");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    @Test
    public void client13() throws Exception {
        // Two locations, the daemon and the tcp launcher; object 1 must report the daemon's port.
        Programs.Result r = Programs.run(Programs.dir("localhost:" + port + " dmn", Programs.tcp()), "Example.Client13");
        assertTrue(r.out, r.out.contains("\ntest1.add(3, 4) = 7\ntest2.barfoo(4, 7) = 28\nObject 1 lives on 127.0.0.1:" + port
                                         + "\nObject 2 lives on 127.0.0.1:"));

        // With one location the program prints that it needs at least two.
        r = Programs.run(Programs.dir("localhost:" + port + " dmn"), "Example.Client13");
        assertTrue(r.out, r.out.contains("Example.Client13 needs at least 2 valid locations."));
    }

    @Test
    public void client3() throws Exception {
        // The whole output must be exactly this one line.
        assertEquals("Hello World!\n", Programs.run(Programs.dir("localhost:" + port + " dmn"), "Example.Client3").out);
    }
}
