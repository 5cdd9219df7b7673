// Stand-in for the host framework: a websocket endpoint whose received text and bytes are read as an input stream.
package com.tridium.niagarad.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class OutputSocket implements WebSocketListener
{
  public void setLogger(Logger log) { this.log = log; }

  /** The stream of what the server sends; closing it stops the client. */
  public InputStream getInputStream(int timeout, WebSocketClient client) throws IOException
  {
    return new java.io.FilterInputStream(in)
    {
      public void close() throws IOException
      {
        super.close();
        try { client.stop(); } catch (Exception e) { /* stopped */ }
      }
    };
  }

  public void onWebSocketConnect(Session s) { session = s; }
  public void onWebSocketText(String text) { onWebSocketBinary(text.getBytes(StandardCharsets.UTF_8), 0, text.length()); }

  public synchronized void onWebSocketBinary(byte[] b, int off, int len)
  {
    try { out.write(b, off, len); out.flush(); } catch (IOException e) { if (log != null) log.warning(e.toString()); }
  }

  public void onWebSocketClose(int code, String reason) { try { out.close(); } catch (IOException e) { /* closed */ } }
  public void onWebSocketError(Throwable t) { if (log != null) log.warning("websocket: " + t); onWebSocketClose(0, null); }

  private Logger log;
  private Session session;
  private final PipedInputStream in = new PipedInputStream(1 << 16);
  private final PipedOutputStream out;
  { try { out = new PipedOutputStream(in); } catch (IOException e) { throw new IllegalStateException(e); } }
}
