/*
 * Runs a command line, split on whitespace with no shell quoting, and returns its standard output
 * as text, while its stderr goes to this process's stderr.
 */
package GarveTix;

import java.io.IOException;

public class Process {
  public static String exec(String cmd) throws IOException, InterruptedException {
    ProcessBuilder pb = new ProcessBuilder(cmd.trim().split("\\s+"));
    pb.redirectError(ProcessBuilder.Redirect.INHERIT);
    java.lang.Process p = pb.start();
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }
}
