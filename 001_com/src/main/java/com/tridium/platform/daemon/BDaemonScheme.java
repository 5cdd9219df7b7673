package com.tridium.platform.daemon;

import javax.baja.naming.BHost;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDaemonScheme is the "platform:" ord scheme: against a host it gives the host's daemon session
 * on the port of the body ("platform:" is port 3011, "platform:5011" port 5011).
 */
public final class BDaemonScheme
  extends BOrdScheme
{
  public static final BDaemonScheme INSTANCE = new BDaemonScheme();
  private BDaemonScheme() { super("platform"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    if (!(base.get() instanceof BHost)) return null;
    String body = query.getBody().trim();
    BDaemonSession session = BDaemonSession.make((BHost)base.get(), body.isEmpty() ? 3011 : Integer.parseInt(body));
    // the login the Workbench asks the user for is, from the station's shell, the daemon login of the system properties
    if (!session.isConnected())
    {
      try
      {
        LocalSessionUtil.logInAsDaemonUser(session);
      }
      catch (Exception e)
      {
        // a refused login has no message of its own: its cause holds the daemon's login failure
        String why = e.getMessage() == null && e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
        throw new UnresolvedException("Cannot open " + session.getNavName() + " on " + base.get() + ": " + why, e);
      }
    }
    return new OrdTarget(base, session);
  }

  public static class DaemonQuery
    implements OrdQuery
  {
    public DaemonQuery(int port) { this.port = port; }
    public String getScheme() { return "platform"; }
    public String getBody() { return port == 3011 ? "" : String.valueOf(port); }
    public boolean isSession() { return true; }
    public String toString() { return getScheme() + ":" + getBody(); }
    private final int port;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaemonScheme.class);
}
