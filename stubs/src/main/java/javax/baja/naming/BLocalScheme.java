// Stand-in for the host framework: the "local:" ord scheme; this host holds one station, which is its root.
package javax.baja.naming;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BLocalScheme extends BOrdScheme
{
  public static final BLocalScheme INSTANCE = new BLocalScheme();
  private BLocalScheme() { super("local"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query) { return new OrdTarget(base, Sys.getStation()); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLocalScheme.class);
}
