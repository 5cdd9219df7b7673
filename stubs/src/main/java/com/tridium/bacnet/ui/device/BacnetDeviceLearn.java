// Stand-in for the host framework: the discovery side of the BACnet device manager: discovered devices and their columns.
package com.tridium.bacnet.ui.device;

import com.tridium.bacnet.job.BDiscoveryDevice;

import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BacnetDeviceLearn extends MgrLearn
{
  public BacnetDeviceLearn(BBacnetDeviceManager manager) { super(manager); }

  /** Whether the discovery job has ended. */
  protected boolean jobComplete;

  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[] { new MgrColumn.Prop(BDiscoveryDevice.deviceName, 0), new MgrColumn.Prop(BDiscoveryDevice.objectId, 0) };
  }

  public void jobComplete(BJob job) { updateRoots(job.getChildren(BDiscoveryDevice.class)); }

  public MgrTypeInfo[] toTypes(Object discovery) { return MgrTypeInfo.makeArray(javax.baja.bacnet.BBacnetDevice.TYPE); }

  public boolean isExisting(Object discovery, BComponent c)
  {
    return c instanceof javax.baja.bacnet.BBacnetDevice && ((javax.baja.bacnet.BBacnetDevice)c).getConfig().getDeviceObject().getObjectId()
      .equals(((BDiscoveryDevice)discovery).getObjectId());
  }
}
