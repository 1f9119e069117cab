/*
 * Sends one HTTP/1.0 GET request for an HURL over a plain socket and keeps the reply body. Call
 * send first; getReply then returns the bytes after the header block, or null if nothing was read.
 */
package Hitman.HTTP;

import Hitman.HURL;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class Request {
  private HURL url;
  private byte[] body;

  public Request(HURL url) { this.url = url; }

  public void send(boolean read) throws IOException {
    Socket sock = new Socket(url.host(), url.port());
    try {
      OutputStream out = sock.getOutputStream();
      out.write(("GET "+url.path()+" HTTP/1.0\r\nHost: "+url.host()+":"+url.port()
                 +"\r\nConnection: close\r\n\r\n").getBytes());
      out.flush();
      if (read) {
        // The Connection: close header makes the server end the stream, and that is what lets
        // readAllBytes return.
        byte[] reply = sock.getInputStream().readAllBytes();
        // The body starts after the first blank line. If the reply has none, body keeps its
        // previous value.
        for (int i = 0; i+3 < reply.length; ++i) {
          if (reply[i] == '\r' && reply[i+1] == '\n' && reply[i+2] == '\r' && reply[i+3] == '\n') {
            body = Arrays.copyOfRange(reply, i+4, reply.length);
            break;
          }
        }
      }
    } finally {
      sock.close();
    }
  }

  public byte[] getReply() { return body; }
}
