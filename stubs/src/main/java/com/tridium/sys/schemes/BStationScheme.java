// Stand-in for the host framework: the "station:" ord scheme, resolving to the running station (against a fox session, to the remote station).
package com.tridium.sys.schemes;

import com.tridium.fox.sys.BFoxSession;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStationScheme extends BOrdScheme
{
  public static final BStationScheme INSTANCE = new BStationScheme();
  private BStationScheme() { super("station"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    return new OrdTarget(base, base != null && base.get() instanceof BFoxSession ? ((BFoxSession)base.get()).getStation() : Sys.getStation());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationScheme.class);
}
