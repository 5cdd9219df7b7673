// Stand-in for the host framework: a network whose devices can be uploaded and downloaded.
package javax.baja.driver.loadable;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Action;

public abstract class BLoadableNetwork extends BDeviceNetwork
{
  public static final Action upload = newAction(0, null);
  public static final Action download = newAction(0, null);
  public void doUpload() {}
  public void doDownload() {}
}
