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

  // The out slot, and commands at the priority levels (emergency 1, override 8, set the fallback).
  public Property getOutProperty() { return getProperty("out"); }
  public BStatusValue getStatusValue() { return getOutStatusValue(); }
  public boolean isWritablePoint() { return this instanceof BIWritablePoint; }
  public boolean isPermanentlySubscribed() { return false; }
  public void setFacets(BFacets v) { set(facets, v); }
  public BFacets getSlotFacets(javax.baja.sys.Slot slot) { return slot == getOutProperty() ? getFacets() : super.getSlotFacets(slot); }

  /** Sets the level (in1..in16, or fallback) to the value with an ok status, or to null when the value is null. */
  protected void command(String level, BValue value)
  {
    BStatusValue v = (BStatusValue)getOutStatusValue().newCopy();
    if (value != null) v.setValueValue(value);
    v.setStatus(value == null ? javax.baja.status.BStatus.nullStatus : javax.baja.status.BStatus.ok);
    if (get(level) == null) add(level, v); else set(level, v);
  }
  /** The point's extensions. */
  public BPointExtension[] getExtensions() { return getChildren(BPointExtension.class); }
}
