// Stand-in for the host framework: the points extension of a device.
package javax.baja.driver.point;

import javax.baja.driver.BDevice;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public abstract class BPointDeviceExt extends BComponent
{
  public BDevice getDevice() { return getParent() instanceof BDevice ? (BDevice)getParent() : null; }

  public abstract Type getDeviceType();
  public abstract Type getProxyExtType();
  public abstract Type getPointFolderType();

  /** The control points below this extension that have a proxy extension of its proxy type. */
  public javax.baja.control.BControlPoint[] getPoints()
  {
    java.util.List<javax.baja.control.BControlPoint> l = new java.util.ArrayList<>();
    Type proxyExtType = getProxyExtType();
    com.tridium.util.ComponentTreeCursor c = new com.tridium.util.ComponentTreeCursor(this, null);
    while (c.next(javax.baja.control.BControlPoint.class))
    {
      javax.baja.control.BControlPoint p = (javax.baja.control.BControlPoint)c.get();
      if (p.getProxyExt().getType().is(proxyExtType)) l.add(p);
    }
    return l.toArray(new javax.baja.control.BControlPoint[0]);
  }
}
