/*
 * Fetches a URL given as the first command-line argument and prints the reply body, exiting with 4
 * for a protocol other than http and 5 when no content comes back.
 */
package Hitman.HTTP;

import Hitman.HURL;

import java.io.IOException;

public class Client {
  private static void client(HURL url, String[] args) throws IOException {
    if (!url.proto().equals("http")) {
      System.err.println("Unsupported protocol "+url.proto()+".");
      System.exit(4);
    }
    Request req = new Request(url);
    req.send(true);
    System.out.println("Moongoo!");
    byte[] content = req.getReply();
    if (content == null) {
      System.out.println("No content received.");
      System.exit(5);
    }
    // Decodes the bytes with the platform default charset.
    System.out.println(new String(content));
  }

  public static void main(String[] args) {
    if (args.length < 1) {
      System.out.println("Usage:\n\tClient $url");
      System.exit(1);
    }
    try {
      client(new HURL(args[0]), args);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
