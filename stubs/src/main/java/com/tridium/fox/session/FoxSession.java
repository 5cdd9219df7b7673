// Stand-in for the host framework: one end of a fox session. pair() makes two ends joined in memory: what one sends as
// a tuning message the other receives.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FoxSession
{
  protected FoxSession(Object conn) { this.conn = conn; }

  /** A client end (on the connection) and a server end, joined. */
  public static FoxSession[] pair(Object clientConn)
  {
    FoxSession c = new FoxSession(clientConn), s = new FoxSession(null);
    c.peer = s; s.peer = c;
    return new FoxSession[] { c, s };
  }

  public Object conn() { return conn; }
  public String getState() { return state; }
  public void setState(String state) { this.state = state; }

  public void sendTuning(String name, FoxMessage msg) { peer.in.add(new Object[] { name, msg }); }

  /** The next tuning message; it must carry the name. */
  public FoxMessage receiveTuning(String name) throws IOException
  {
    try
    {
      Object[] m = in.poll(10, TimeUnit.SECONDS);
      if (m == null) throw new IOException("No " + name + " received (" + state + ")");
      if (!name.equals(m[0])) throw new IOException("Expected " + name + ", received " + m[0]);
      return (FoxMessage)m[1];
    }
    catch (InterruptedException e) { throw new IOException(e); }
  }

  private final Object conn;
  private FoxSession peer;
  private volatile String state;
  private final LinkedBlockingQueue<Object[]> in = new LinkedBlockingQueue<>();

  /** The id the remote end is known by on this end. */
  public String getRemoteId() { return remoteId; }
  public void setRemoteId(String id) { remoteId = id; }
  private volatile String remoteId;
}
