package com.tridium.nd.ui;

import com.tridium.fox.sys.BFoxSession;
import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.workbench.mgr.BAbstractManager;

/**
 * FoxSessionSupport gives a learn the fox session to a remote station: the
 * manager's own session when it already reaches that host and port, else a
 * new session carrying the same credentials.
 */
public class FoxSessionSupport
{
  public FoxSessionSupport(BAbstractManager manager, BFoxSession session)
  {
    this.manager = manager;
    this.session = session;
  }

  public BAbstractManager getManager() { return manager; }

  /**
   * The session to the station at the host ord (ip:host) and fox port.
   */
  public BFoxSession connect(String station, BOrd host, int port, boolean useFoxs)
  {
    String body = host.toString();
    String hostName = body.startsWith("ip:") ? body.substring(3) : body;
    if (session != null && session.getPort() == port && session.getUseFoxs() == useFoxs
        && session.getHost() != null && session.getHost().getHostname().equals(hostName))
      return session;
    BFoxSession s = BFoxSession.make(null, BHost.getHost(hostName), port, useFoxs);
    if (session != null) s.setCredentials(session.getCredentials());
    return s;
  }

  private final BAbstractManager manager;
  private final BFoxSession session;
}
