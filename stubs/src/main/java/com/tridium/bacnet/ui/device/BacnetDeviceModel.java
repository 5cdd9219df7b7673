// Stand-in for the host framework: the table model of the BACnet device manager.
package com.tridium.bacnet.ui.device;

import javax.baja.driver.ui.device.DeviceModel;

public class BacnetDeviceModel extends DeviceModel
{
  public BacnetDeviceModel(BBacnetDeviceManager manager) { super(manager); }
}
