// Stand-in for the host framework: the "service:" ord scheme; its body is the type spec of a station service ("baja:CategoryService"); against a proxy of a remote station, the proxy of its service.
package com.tridium.sys.schemes;

import com.tridium.fox.sys.BFoxSession;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BServiceScheme extends BOrdScheme
{
  public static final BServiceScheme INSTANCE = new BServiceScheme();
  private BServiceScheme() { super("service"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    BFoxSession remote = base != null && base.get() instanceof BComponent ? BFoxSession.of((BComponent)base.get()) : null;
    Type type = Sys.getType(query.getBody());
    return new OrdTarget(base, remote != null ? ((BFoxSession.RemoteStation)remote.getStation()).getService(type) : Sys.getService(type));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BServiceScheme.class);
}
