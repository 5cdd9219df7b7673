// Stand-in for the host framework: the "service:" ord scheme; its body is the type spec of a station service ("baja:CategoryService").
package com.tridium.sys.schemes;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BServiceScheme extends BOrdScheme
{
  public static final BServiceScheme INSTANCE = new BServiceScheme();
  private BServiceScheme() { super("service"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query) { return new OrdTarget(base, Sys.getService(Sys.getType(query.getBody()))); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BServiceScheme.class);
}
