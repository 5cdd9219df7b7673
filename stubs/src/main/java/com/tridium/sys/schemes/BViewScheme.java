// Stand-in for the host framework: the "view:" ord scheme; its body names a view and its parameters ("<agent id>?name=value;..."), the target stays the same.
package com.tridium.sys.schemes;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BViewScheme extends BOrdScheme
{
  public static final BViewScheme INSTANCE = new BViewScheme();
  private BViewScheme() { super("view"); }

  public OrdQuery parse(String body) { return new ViewQuery(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query) { return base; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BViewScheme.class);
}
