// Stand-in for the host framework: an HTTP connection made from a URL (host, port and path).
package javax.baja.net;

import javax.baja.naming.BHost;

public class UrlConnection extends HttpConnection
{
  public UrlConnection(BHost host, int port, String uri) { super(host, port, uri); }
}
