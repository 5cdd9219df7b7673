// Stand-in for the host framework: a session with a remote station at a host and fox port.
package com.tridium.fox.sys;

import javax.baja.naming.BHost;
import javax.baja.security.BICredentials;

public class BFoxSession extends javax.baja.fox.BFoxProxySession implements javax.baja.naming.BISession
{
  public static BFoxSession make(Object base, BHost host, int port, boolean useFoxs) { return new BFoxSession(host, port, useFoxs); }

  private BFoxSession(BHost host, int port, boolean useFoxs) { this.host = host; this.port = port; this.useFoxs = useFoxs; }

  public BHost getHost() { return host; }
  public int getPort() { return port; }
  public boolean getUseFoxs() { return useFoxs; }
  public BICredentials getCredentials() { return credentials; }
  public void setCredentials(BICredentials c) { credentials = c; }

  private final BHost host;
  private final int port;
  private final boolean useFoxs;
  private BICredentials credentials;

  /** The client connection of the session, opened on first use. */
  public synchronized BFoxClientConnection getConnection()
  {
    if (connection == null)
    {
      BFoxClientConnection c = new BFoxClientConnection();
      c.setString(BFoxClientConnection.address, host.getHostname());
      c.setInt(BFoxClientConnection.port, port);
      c.setBoolean(BFoxClientConnection.useFoxs, useFoxs);
      c.setCredentials(credentials);
      connection = c;
    }
    try
    {
      if (!connection.isConnected()) connection.engageNoRetry(this);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new javax.baja.sys.BajaRuntimeException(e.getMessage(), e); }
    return connection;
  }
  private BFoxClientConnection connection;
  public void setConnection(BFoxClientConnection c) { connection = c; }

  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BFoxSession.class);
}
