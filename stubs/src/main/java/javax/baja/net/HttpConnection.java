// Stand-in for the host framework: an HTTP/1.1 client connection to host:port, kept open between requests.
package javax.baja.net;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BHost;

public class HttpConnection
{
  public HttpConnection(BHost host, int port, String uri) { this.host = host; this.port = port; this.uri = uri; }

  public String getUri() { return uri; }
  public BHost getHost() { return host; }
  public void setTimeout(int ms) { this.timeout = ms; }
  public void setRequestMethod(String m) { this.method = m; }
  public String getRequestMethod() { return method; }

  public void setRequestHeader(String name, String value) { removeRequestHeader(name); reqHeaders.add(new String[] { name, value }); }
  public void setRequestHeader(String name, long value) { setRequestHeader(name, String.valueOf(value)); }
  public void removeRequestHeader(String name) { reqHeaders.removeIf(h -> h[0].equalsIgnoreCase(name)); }
  public String getRequestHeader(String name) { return find(reqHeaders, name); }

  /** Sends the request; a request with a body waits for postComplete (after "100 Continue" when asked). */
  public int connect() throws IOException
  {
    open(timeout > 0 ? timeout : 0);
    if (timeout > 0) socket.setSoTimeout(timeout);
    StringBuilder s = new StringBuilder(method).append(' ').append(uri).append(" HTTP/1.1\r\n");
    s.append("Host: ").append(host.getHostname()).append(':').append(port).append("\r\n");
    for (String[] h : reqHeaders) s.append(h[0]).append(": ").append(h[1]).append("\r\n");
    s.append("\r\n");
    out.write(s.toString().getBytes(StandardCharsets.ISO_8859_1));
    out.flush();
    String len = getRequestHeader("Content-Length");
    if (len != null && Long.parseLong(len) > 0)
    {
      body = new BodyOut(Long.parseLong(len));
      if (!"100-continue".equalsIgnoreCase(getRequestHeader("expect"))) return statusCode = 100;
    }
    return readResponse();
  }

  /** Sends a new request for the uri on this connection, opening it again if the server closed it. */
  public int newRequest(String uri) throws IOException
  {
    if (bodyIn != null) { bodyIn.readAllBytes(); bodyIn = null; }
    this.uri = uri;
    if (shouldClose()) close();
    return connect();
  }

  public OutputStream getOutputStream() { return body; }

  /** Ends the request body and reads the answer. */
  public int postComplete() throws IOException
  {
    out.flush();
    return readResponse();
  }

  private int readResponse() throws IOException
  {
    do
    {
      String status = line();
      if (status == null) throw new java.net.SocketException("Connection closed by " + host + ":" + port);
      String[] p = status.split(" ", 3);
      statusCode = Integer.parseInt(p[1]);
      responseVersion = p[0];
      respHeaders.clear();
      for (String l; (l = line()) != null && !l.isEmpty(); )
      {
        int c = l.indexOf(':');
        respHeaders.add(new String[] { l.substring(0, c).trim(), l.substring(c + 1).trim() });
      }
    }
    while (statusCode == 100 && body == null);
    if (statusCode == 100) return statusCode;
    body = null;
    String len = getResponseHeader("Content-Length");
    if ("chunked".equalsIgnoreCase(getResponseHeader("Transfer-Encoding"))) bodyIn = new Chunked();
    else bodyIn = new Bounded(len == null ? ("HEAD".equals(method) || statusCode == 204 || statusCode == 304 ? 0 : Long.MAX_VALUE) : Long.parseLong(len));
    if ("HEAD".equals(method)) bodyIn = new Bounded(0);
    return statusCode;
  }

  private String line() throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != '\n'; )
    {
      if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
      if (c != '\r') b.write(c);
    }
    return b.toString(StandardCharsets.ISO_8859_1);
  }

  public int getStatusCode() { return statusCode; }
  public String getResponseHeader(String name) { return find(respHeaders, name); }

  /** Every value of a response header sent more than once. */
  public String[] getResponseHeaders(String name)
  {
    List<String> l = new ArrayList<>();
    for (String[] h : respHeaders) if (h[0].equalsIgnoreCase(name)) l.add(h[1]);
    return l.toArray(new String[0]);
  }

  public String getContentType() { return getResponseHeader("Content-Type"); }
  public int getContentLength() { String s = getResponseHeader("Content-Length"); return s == null ? -1 : Integer.parseInt(s); }
  public InputStream getInputStream() { return bodyIn; }

  public boolean shouldClose()
  {
    return socket == null || socket.isClosed() || "close".equalsIgnoreCase(getResponseHeader("Connection"));
  }

  public void close()
  {
    try { if (socket != null) socket.close(); } catch (IOException e) { /* closed */ }
  }

  private static String find(List<String[]> l, String name)
  {
    for (String[] h : l) if (h[0].equalsIgnoreCase(name)) return h[1];
    return null;
  }

  private final class BodyOut extends OutputStream
  {
    BodyOut(long n) { left = n; }
    public void write(int b) throws IOException { write(new byte[] { (byte)b }, 0, 1); }
    public void write(byte[] b, int off, int len) throws IOException
    {
      if (len > left) throw new IOException("More than Content-Length bytes");
      out.write(b, off, len);
      left -= len;
    }
    public void flush() throws IOException { out.flush(); }
    public void close() throws IOException { out.flush(); }
    long left;
  }

  private final class Bounded extends FilterInputStream
  {
    Bounded(long n) { super(HttpConnection.this.in); left = n; }
    public int read() throws IOException { if (left <= 0) return -1; int c = in.read(); if (c >= 0) --left; return c; }
    public int read(byte[] b, int off, int len) throws IOException
    {
      if (left <= 0) return -1;
      int n = in.read(b, off, (int)Math.min(len, left));
      if (n > 0) left -= n;
      return n;
    }
    public void close() {}
    long left;
  }

  private final class Chunked extends InputStream
  {
    public int read() throws IOException { byte[] b = new byte[1]; return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff; }
    public int read(byte[] b, int off, int len) throws IOException
    {
      if (left == 0)
      {
        if (done) return -1;
        String l = line();
        if (l != null && l.isEmpty()) l = line();
        left = l == null ? 0 : Long.parseLong(l.split(";")[0].trim(), 16);
        if (left == 0) { done = true; line(); return -1; }
      }
      int n = in.read(b, off, (int)Math.min(len, left));
      if (n > 0) left -= n;
      return n;
    }
    long left;
    boolean done;
  }

  private final BHost host;
  private final int port;
  private String uri;
  private String method = "GET";
  private int timeout;
  private final List<String[]> reqHeaders = new ArrayList<>();
  private final List<String[]> respHeaders = new ArrayList<>();
  private int statusCode = -1;
  private Socket socket;
  private InputStream in;
  private OutputStream out;
  private BodyOut body;
  private InputStream bodyIn;

  public void setUserAgent(String agent) { setRequestHeader("User-Agent", agent); }

  /** Connects within the timeout (ms) and sends the request. */
  public int connect(int connectTimeout) throws IOException
  {
    open(connectTimeout);
    return connect();
  }

  /** Opens the socket, within the timeout (ms, 0: none), unless it is open. */
  private void open(int connectTimeout) throws IOException
  {
    if (socket != null && !socket.isClosed()) return;
    socket = new Socket();
    socket.connect(new InetSocketAddress(host.getHostname(), port), connectTimeout);
    in = new java.io.BufferedInputStream(socket.getInputStream());
    out = socket.getOutputStream();
  }

  /** The names of the headers of the last response, in the order received. */
  public java.util.Enumeration<String> getResponseHeaderNames() { List<String> l = new ArrayList<>(); for (String[] h : respHeaders) l.add(h[0]); return java.util.Collections.enumeration(l); }
  /** The version of the status line of the last response (e.g. HTTP/1.1). */
  public String getResponseVersion() { return responseVersion; }
  private String responseVersion;
}
