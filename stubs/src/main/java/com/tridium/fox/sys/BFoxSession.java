// Stand-in for the host framework: a session with a remote station at a host and fox port.
package com.tridium.fox.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.security.BICredentials;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

public class BFoxSession extends javax.baja.fox.BFoxProxySession implements javax.baja.naming.BISession
{
  /** A new session, the one that the ord of its host and port ("ip:host|fox:port") gives from then on. */
  public static BFoxSession make(Object base, BHost host, int port, boolean useFoxs)
  {
    BFoxSession s = new BFoxSession(host, port, useFoxs);
    SESSIONS.put(host.getHostname() + ":" + port, s);
    return s;
  }

  /** The session last made to the host and port, else a new one. */
  static BFoxSession find(BHost host, int port)
  {
    BFoxSession s = SESSIONS.get(host.getHostname() + ":" + port);
    return s != null ? s : make(null, host, port, false);
  }

  private static final Map<String, BFoxSession> SESSIONS = new ConcurrentHashMap<>();

  private BFoxSession(BHost host, int port, boolean useFoxs) { this.host = host; this.port = port; this.useFoxs = useFoxs; }

  public BHost getHost() { return host; }
  public int getPort() { return port; }
  public boolean getUseFoxs() { return useFoxs; }
  public BICredentials getCredentials() { return credentials; }
  public void setCredentials(BICredentials c) { credentials = c; }
  public BOrd getAbsoluteOrd() { return BOrd.make("ip:" + host.getHostname() + "|fox:" + port); }

  private final BHost host;
  private final int port;
  private final boolean useFoxs;
  private BICredentials credentials;

  /** The remote station: this station when the session is to its own fox port on loopback, else its proxy. */
  public synchronized BStation getStation()
  {
    try
    {
      BFoxService own = (BFoxService)Sys.getService(BFoxService.TYPE);
      if (own.getPort() == port && java.net.InetAddress.getByName(host.getHostname()).isLoopbackAddress()) return Sys.getStation();
    }
    catch (Exception e) { Sys.log.fine("no own fox service: " + e); }
    if (station == null) station = new RemoteStation(this);
    return station;
  }
  private RemoteStation station;

  /** The session of the remote station that the component is a proxy in, or null for a component of this station. */
  public static BFoxSession of(BComponent c)
  {
    while (c.getParentComponent() != null) c = c.getParentComponent();
    return c.getSession() instanceof BFoxSession ? (BFoxSession)c.getSession() : null;
  }

  /** The proxy of a remote station's root: its name, and proxies of the services asked for through it. */
  public static final class RemoteStation extends BStation
  {
    RemoteStation(BFoxSession session)
    {
      this.session = session;
      mount();
      try { setStationName(com.tridium.template.BTemplateChannel.of(session).stationName()); }
      catch (Exception e) { throw new javax.baja.sys.BajaRuntimeException("Cannot reach the station: " + e.getMessage(), e); }
    }

    public BISession getSession() { return session; }
    public BOrd getAbsoluteOrd() { return BOrd.make(session.getAbsoluteOrd(), BOrd.make("station:|slot:/")); }
    /** It holds only the proxies it makes: any other component added to it would reach no station. */
    public boolean isChildLegal(BComponent child) { return child instanceof javax.baja.sys.BIService || child instanceof com.tridium.template.BTemplateConfig; }

    /** The proxy of the remote station's service of that type. */
    public synchronized BComponent getService(javax.baja.sys.Type type)
    {
      String name = type.getTypeName();
      if (get(name) == null) add(name, (BComponent)type.getInstance());
      return (BComponent)get(name);
    }

    private final BFoxSession session;
  }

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
