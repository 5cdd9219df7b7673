// Stand-in for the host framework: the device table of a device manager.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;

public class DeviceModel extends MgrModel
{
  public DeviceModel(BAbstractManager manager) { super(manager); }

  protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name() }; }
}
