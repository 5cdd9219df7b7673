// Stand-in for the host framework: a control point whose out is a Enum value.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumPoint extends BDiscretePoint
{
  public static final Property out = newProperty(0, new BStatusEnum(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumPoint.class);

  public javax.baja.status.BStatusEnum getOut() { return (javax.baja.status.BStatusEnum)get(out); }

  /** The out value carries the range of the point's range facet, from the start and as either changes. */
  public void started() throws Exception { super.started(); changed(facets, null); }

  public void changed(Property p, javax.baja.sys.Context cx)
  {
    javax.baja.sys.BEnum v = getOut().getValue();
    javax.baja.sys.BObject r = getFacets().get(javax.baja.sys.BFacets.RANGE);
    if ((p == out || p == facets) && r instanceof javax.baja.sys.BEnumRange && !r.equals(v.getRange()))
      getOut().setValue(javax.baja.sys.BDynamicEnum.make(v.getOrdinal(), (javax.baja.sys.BEnumRange)r));
    else super.changed(p, cx);
  }
}
