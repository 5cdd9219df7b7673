package com.tridium.platform.daemon;

import java.io.IOException;
import java.io.OutputStream;

import javax.baja.net.HttpConnection;
import javax.baja.platform.ICancelHint;

/**
 * PostOutputStream writes the body of a POST to the daemon. Closing it completes the request,
 * reads the answer and closes the connection; a daemon error is thrown then.
 */
public class PostOutputStream
  extends OutputStream
{
  public PostOutputStream(HttpConnection conn, ICancelHint cancelHint)
  {
    this.conn = conn;
    this.cancelHint = cancelHint;
  }

  public void write(int b) throws IOException { write(new byte[] { (byte)b }, 0, 1); }

  public void write(byte[] b, int off, int len) throws IOException
  {
    BDaemonSession.checkCanceled(cancelHint);
    conn.getOutputStream().write(b, off, len);
  }

  public void flush() throws IOException { conn.getOutputStream().flush(); }

  public void close() throws IOException
  {
    if (closed) return;
    closed = true;
    try
    {
      int rc = conn.postComplete();
      String answer = BDaemonSession.readFully(conn);
      if (rc < 200 || rc >= 300)
        throw new DaemonResponseException(rc, conn.getHost().getHostname(), answer == null ? "" : answer);
    }
    finally
    {
      conn.close();
    }
  }

  private final HttpConnection conn;
  private final ICancelHint cancelHint;
  private boolean closed;
}
