// Stand-in for the host framework: a value with its status.
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public abstract class BStatusValue extends BStruct
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v); }

  public String toString() { return get("value") + " {" + getStatus() + "}"; }

  public Property getValueProperty() { return getProperty("value"); }
  public javax.baja.sys.BValue getValueValue() { return get("value"); }
  public void setValueValue(javax.baja.sys.BValue v) { set("value", v); }
  public String toString(javax.baja.sys.Context cx) { return toString(); }

  /** The value's facets are those of this status value in its parent (a point's out gives the point's facets). */
  public javax.baja.sys.BFacets getSlotFacets(javax.baja.sys.Slot slot)
  {
    return slot == getValueProperty() && getParent() != null ? getParent().getSlotFacets(getPropertyInParent()) : super.getSlotFacets(slot);
  }

  /** The status of the given bits. */
  public void setStatus(int bits) { setStatus(BStatus.make(bits)); }
}
