/*
 * Splits a URL into scheme, host, port and request path for Request. A missing port becomes 80.
 */
package Hitman;

import java.net.URI;
import java.net.URISyntaxException;

public class HURL {
  private String proto;
  private String host;
  private int port;
  private String path;

  public HURL(String url) throws URISyntaxException {
    URI u = new URI(url);
    proto = u.getScheme();
    host = u.getHost();
    port = u.getPort() < 0 ? 80 : u.getPort();
    path = u.getRawPath() == null || u.getRawPath().equals("") ? "/" : u.getRawPath();
    if (u.getRawQuery() != null) path += "?"+u.getRawQuery();
  }

  public String proto() { return proto; }

  public String host() { return host; }

  public int port() { return port; }

  public String path() { return path; }
}
