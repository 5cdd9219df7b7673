// Stand-in for the host framework: an HTTP connection over TLS (the JDK's https client, trusting its default CAs).
package javax.baja.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.baja.naming.BHost;

public class HttpsConnection extends HttpConnection
{
  public HttpsConnection(BHost host, int port, String uri) { super(host, port, uri); this.port = port; }

  public void setUserAgent(String agent) { this.agent = agent; }
  public void setTimeout(int ms) { this.timeout = ms; }

  /**
   * Only connect(int) goes over TLS in this stub, as a GET without the set method or headers;
   * connect() and newRequest() send plain HTTP, unlike an HTTPS connection, which keeps every
   * request on TLS.
   */
  public int connect(int connectTimeout) throws IOException
  {
    c = (HttpURLConnection)new URL("https", getHost().getHostname(), port, getUri()).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setConnectTimeout(connectTimeout);
    c.setReadTimeout(timeout);
    if (agent != null) c.setRequestProperty("User-Agent", agent);
    return c.getResponseCode();
  }

  public int getStatusCode() { try { return c.getResponseCode(); } catch (IOException e) { return -1; } }
  public String getResponseHeader(String name) { return c.getHeaderField(name); }
  public InputStream getInputStream() { try { return c.getInputStream(); } catch (IOException e) { return InputStream.nullInputStream(); } }
  public void close() { if (c != null) c.disconnect(); }

  private final int port;
  private int timeout;
  private String agent;
  private HttpURLConnection c;
}
