// Stand-in for the host framework: a device that can be uploaded and downloaded.
package javax.baja.driver.loadable;

import javax.baja.driver.BDevice;
import javax.baja.sys.Action;

public abstract class BLoadableDevice extends BDevice
{
  public static final Action upload = newAction(0, null);
  public static final Action download = newAction(0, null);
  public void doUpload() {}
  public void doDownload() {}
}
