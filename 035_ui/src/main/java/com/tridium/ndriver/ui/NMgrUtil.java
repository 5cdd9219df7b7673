package com.tridium.ndriver.ui;

import javax.baja.control.BNumericPoint;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.sys.BComponent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BAbstractManager;

/**
 * NMgrUtil finds the discovery host and the default database instance of a manager.
 */
public class NMgrUtil
{
  public static final Lexicon LEX = Lexicon.make("ndriver");

  /**
   * The component that discovers for the manager: the network of a device manager, the points
   * extension of a point manager, else the manager's value.
   */
  public static Object findDiscoveryHost(BAbstractManager mgr)
  {
    Object value = mgr.getCurrentValue();
    for (BComponent c = value instanceof BComponent ? (BComponent)value : null; c != null; c = c.getParentComponent())
    {
      if (mgr instanceof BDeviceManager && c instanceof BDeviceNetwork) return c;
      if (mgr instanceof BPointManager && c instanceof BPointDeviceExt) return c;
    }
    return value;
  }

  /**
   * A new instance of what the manager's table holds: a device of the network's device type, or
   * a point holding a proxy extension of the points extension's proxy type.
   */
  public static BComponent getDatabaseInstanceDefault(BAbstractManager mgr)
  {
    Object host = findDiscoveryHost(mgr);
    if (host instanceof BDeviceNetwork)
      return (BDevice)((BDeviceNetwork)host).getDeviceType().getInstance();
    BNumericPoint point = new BNumericPoint();
    if (host instanceof BPointDeviceExt && ((BPointDeviceExt)host).getProxyExtType() != null)
      point.add("proxyExt", (BComponent)((BPointDeviceExt)host).getProxyExtType().getInstance());
    return point;
  }
}
