package Support;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Runs the project's programs as a user does: java -cp "target/classes:target/lib/*" Main, in a directory of its own. */
public class Programs {

    public static final String CP = new File("target/classes").getAbsolutePath() + ":" + new File("target/lib").getAbsolutePath() + "/*"
                                    + ":" + new File("target/test-classes").getAbsolutePath();

    /** Exit code and output (stdout and stderr) of a finished program. */
    public static class Result {
        public int rc;
        public String out;
    }

    /** A new working directory holding a locs.txt with the given lines. */
    public static File dir(String... locs) throws IOException {
        File dir = Files.createTempDirectory("ctl").toFile();
        // Each line ends in "\n". With no lines the file holds just "\n".
        Files.write(new File(dir, "locs.txt").toPath(), String.join("\n", locs).concat("\n").getBytes());
        return dir;
    }

    public static ProcessBuilder java(File dir, String... args) {
        String[] cmd = new String[args.length + 3];
        // cmd[2] is the classpath; callers replace index 2 to put entries ahead of CP.
        cmd[0] = "java"; cmd[1] = "-cp"; cmd[2] = CP;
        System.arraycopy(args, 0, cmd, 3, args.length);
        // stderr is merged, so Result.out holds both streams in one.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
    }

    public static Result run(File dir, Map<String, String> env, String... args) throws Exception {
        ProcessBuilder pb = java(dir, args);
        if (env != null) pb.environment().putAll(env);
        Process p = pb.start();
        Result r = new Result();
        // All output is read before waiting, so a full pipe cannot stall the child. This returns
        // once the child closes its output.
        r.out = new String(p.getInputStream().readAllBytes());
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
        r.rc = p.exitValue();
        return r;
    }

    public static Result run(File dir, String... args) throws Exception { return run(dir, null, args); }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a port. It is free only now, as it is released on close.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** Starts a CTL.Service daemon in dir, logging the calls it serves to daemon.log, and waits until it listens;
        an optional classpath entry goes before CP. */
    public static Process daemon(File dir, int port, String... cpPrefix) throws Exception {
        // The daemon's output goes to daemon.log, which tests search for logged calls.
        ProcessBuilder pb = java(dir, "-DCTL.log=5", "CTL.Service", "-d", "" + port).redirectOutput(new File(dir, "daemon.log"));
        if (cpPrefix.length > 0) pb.command().set(2, cpPrefix[0] + ":" + CP);
        Process p = pb.start();
        // Up to 100 tries 100 ms apart, about 10 s. A successful connect means the daemon listens.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) { return p; } catch (IOException e) { Thread.sleep(100); }
        }
        throw new IllegalStateException("daemon did not start");
    }

    /** The tcp location of the launcher bin/ctl-service for the current user on localhost. */
    public static String tcp() {
        // There is no password part, so this relies on an ssh login to localhost for the current
        // user on port 22.
        return System.getProperty("user.name") + "@localhost:" + new File("bin/ctl-service").getAbsolutePath() + " tcp";
    }
}
