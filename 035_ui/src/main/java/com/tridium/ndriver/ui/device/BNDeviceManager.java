/*
 * Device manager for an ndriver network. Its model's columns come from NMgrModelUtil and its
 * controller is an NDeviceController. Saved manager state is restored after each load and saved
 * again when the manager is deactivated.
 */
package com.tridium.ndriver.ui.device;

import com.tridium.ndriver.ui.NMgrModelUtil;
import com.tridium.ndriver.ui.NMgrStateUtil;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BNDeviceManager is the device manager of an ndriver network.
 */
public class BNDeviceManager extends BDeviceManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNDeviceManager.class);

  protected MgrModel makeModel()
  {
    return new DeviceModel(this)
    {
      // The columns are built from the manager the model belongs to.
      protected MgrColumn[] makeColumns() { return NMgrModelUtil.makeColumns(getManager()); }
    };
  }

  protected MgrController makeController() { return new NDeviceController(this); }

  protected void doLoadValue(BObject value, Context cx)
  {
    super.doLoadValue(value, cx);
    // State is restored only after the superclass has loaded the value. The commands are then
    // updated for that value.
    NMgrStateUtil.restoreState(this);
    getController().updateCommands();
  }

  public void deactivated()
  {
    // State is saved before the superclass deactivates the manager.
    NMgrStateUtil.saveState(this);
    super.deactivated();
  }
}
