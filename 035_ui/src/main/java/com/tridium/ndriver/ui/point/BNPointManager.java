/*
 * Point manager for an ndriver device's points, built from an NPointModel and an NPointController.
 * Like the device manager, it restores saved state after each load and saves it on deactivation.
 */
package com.tridium.ndriver.ui.point;

import com.tridium.ndriver.ui.NMgrStateUtil;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BNPointManager is the point manager of an ndriver device's points.
 */
public class BNPointManager extends BPointManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNPointManager.class);

  protected MgrModel makeModel() { return new NPointModel(this); }

  protected MgrController makeController() { return new NPointController(this); }

  protected void doLoadValue(BObject value, Context cx)
  {
    super.doLoadValue(value, cx);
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
