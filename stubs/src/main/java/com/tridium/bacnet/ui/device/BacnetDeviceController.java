// Stand-in for the host framework: the commands of the BACnet device manager.
package com.tridium.bacnet.ui.device;

import javax.baja.driver.ui.device.DeviceController;
import javax.baja.workbench.mgr.MgrCommand;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrToggleCommand;

public class BacnetDeviceController extends DeviceController
{
  public BacnetDeviceController(BBacnetDeviceManager manager)
  {
    super(manager);
    newCommand = new MgrCommand(manager, "New");
    edit = new MgrCommand(manager, "Edit");
    learnMode = new MgrToggleCommand(manager, "Learn Mode");
    discover = new MgrCommand(manager, "Discover");
    cancel = new MgrCommand(manager, "Cancel");
    add = new MgrCommand(manager, "Add");
  }

  protected MgrController.IMgrCommand[] makeCommands() { return new MgrController.IMgrCommand[] { newCommand, edit, learnMode, discover, cancel, add }; }

  public MgrCommand newCommand, edit, discover, cancel, add;
  public MgrToggleCommand learnMode;
}
