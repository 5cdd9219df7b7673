// Stand-in for the host framework: the "fox:" ord scheme: against a host, the fox session to the port of its body (1911 when empty).
package com.tridium.fox.sys;

import javax.baja.naming.BHost;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFoxScheme extends BOrdScheme
{
  public static final BFoxScheme INSTANCE = new BFoxScheme();
  private BFoxScheme() { super("fox"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    if (!(base.get() instanceof BHost)) throw new UnresolvedException("fox: needs a host: " + query);
    String body = query.getBody().trim();
    return new OrdTarget(base, BFoxSession.find((BHost)base.get(), body.isEmpty() ? 1911 : Integer.parseInt(body)));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxScheme.class);
}
