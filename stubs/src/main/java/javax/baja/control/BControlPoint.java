// Stand-in for the host framework: a point with facets, a proxy extension and a status value out.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public abstract class BControlPoint extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public BFacets getFacets() { return (BFacets)get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }

  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);
  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt)get(proxyExt); }
  public void setProxyExt(BAbstractProxyExt v) { set(proxyExt, v, null); }

  public abstract Property getOutProperty();
  public BStatusValue getStatusValue() { return (BStatusValue)get(getOutProperty()); }
  public BStatusValue getOutStatusValue() { return getStatusValue(); }

  public boolean isWritablePoint() { return this instanceof BIWritablePoint; }
  public boolean isPermanentlySubscribed() { return false; }

  public BFacets getSlotFacets(javax.baja.sys.Slot slot) { return slot == getOutProperty() ? getFacets() : super.getSlotFacets(slot); }

  /** Sets out to the value with an ok status and tells the proxy extension. */
  protected void command(BValue value)
  {
    BStatusValue out = (BStatusValue)getStatusValue().newCopy();
    out.setValueValue(value);
    out.setStatus(BStatus.ok);
    set(getOutProperty(), out);
    getProxyExt().pointWritten();
  }
}
