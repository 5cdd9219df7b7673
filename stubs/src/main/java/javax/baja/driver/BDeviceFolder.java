// Stand-in for the host framework: a folder of devices under a network.
package javax.baja.driver;

import javax.baja.sys.BComponent;
import javax.baja.util.BFolder;

public class BDeviceFolder extends BFolder implements BIDeviceFolder
{
  public BDeviceNetwork getNetwork()
  {
    for (BComponent c = getParentComponent(); c != null; c = c.getParentComponent())
      if (c instanceof BDeviceNetwork) return (BDeviceNetwork)c;
    return null;
  }
}
