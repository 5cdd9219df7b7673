package com.tridium.platform.daemon;

import javax.baja.naming.BHost;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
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
    return new OrdTarget(base, BDaemonSession.make((BHost)base.get(), body.isEmpty() ? 3011 : Integer.parseInt(body)));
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
