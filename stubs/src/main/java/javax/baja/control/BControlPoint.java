// Stand-in for the host framework: a control point, its out value, facets and proxy extension (a child); a
// writable point sets its out from its active level, and the history extensions below a point
// record its out when it changes.
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BControlPoint extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);

  public BFacets getFacets() { return (BFacets)get(facets); }
  /** The point's proxy extension child, the null one when it has none. */
  public BAbstractProxyExt getProxyExt()
  {
    BAbstractProxyExt[] exts = getChildren(BAbstractProxyExt.class);
    return exts.length > 0 ? exts[0] : NULL_EXT;
  }
  public BStatusValue getOutStatusValue() { return (BStatusValue)get("out"); }

  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BControlPoint.class);

  public String toString() { return getOutStatusValue().toString(); }

  public void started() throws Exception { if (this instanceof BIWritablePoint) write(); }
  public void added(Property p, Context cx) { changed(p, cx); }

  public void changed(Property p, Context cx)
  {
    if (p.getName().equals("out"))
      for (BHistoryExt ext : getChildren(BHistoryExt.class)) ext.record(getOutStatusValue());
    else if (this instanceof BIWritablePoint && p.getName().matches("in\\d+|fallback")) write();
  }

  // for BIWritablePoint
  public BEnum getActiveLevel()
  {
    for (int i = 1; i <= 16; ++i)
    {
      BValue v = get("in" + i);
      if (v instanceof BStatusValue && !((BStatusValue)v).getStatus().isNull()) return BDynamicEnum.make(i);
    }
    return BDynamicEnum.make(17);
  }

  private static final BNullProxyExt NULL_EXT = new BNullProxyExt();

  private void write()
  {
    int level = getActiveLevel().getOrdinal();
    BValue v = get(level == 17 ? "fallback" : "in" + level);
    if (v != null && !v.equivalent(get("out"))) set("out", v.newCopy());
  }
}
