// Stand-in for the host framework (and the device): the proxy extension of a driver point, with the
// device's fault cause; a writable point's out is what it writes to the device.
package javax.baja.driver.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BProxyExt extends BAbstractProxyExt
{
  public static final Property faultCause = newProperty(0, "", null);

  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v); }

  public BStatusValue getWriteValue() { return ((BControlPoint)getParent()).getOutStatusValue(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProxyExt.class);
}
