// Stand-in for the host framework: the "tool:<module>:<TypeName>" ord scheme: the running Workbench tool service of that type (started when it is not).
package com.tridium.workbench.tool;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.tool.BWbService;

public final class BToolScheme extends BOrdScheme
{
  public static final BToolScheme INSTANCE = new BToolScheme();
  private BToolScheme() { super("tool"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    try { return new OrdTarget(base, BWbService.getManager().start(Sys.getType(query.getBody()).getTypeInfo())); }
    catch (Exception e) { throw new UnresolvedException("tool:" + query.getBody()); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BToolScheme.class);
}
