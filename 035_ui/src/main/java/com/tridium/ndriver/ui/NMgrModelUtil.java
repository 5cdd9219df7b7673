package com.tridium.ndriver.ui;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceExtsColumn;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * NMgrModelUtil supports creating model tables for discovered objects.
 *
 */
public class NMgrModelUtil
{

  /**
   * Make the columns of a manager given the default instance of
   * a discovered object.
   * 
   * @param mgr the manager containing the table model
   * @return the table model columns
   */
  public static MgrColumn[] makeColumns(BAbstractManager mgr)
  {
    Array mgrColumns = new Array(MgrColumn.class);
    // The default instance feeds both the device exts column and the driver column lookup.
    BComponent defComp = NMgrUtil.getDatabaseInstanceDefault(mgr);
    
    // Path, Name and Type always lead, then manager-specific columns, then driver columns. A
    // device manager gives Path, Name, Type, Exts, then driver columns.
    mgrColumns.add(new MgrColumn.Path(2));
    mgrColumns.add(new MgrColumn.Name());
    mgrColumns.add(new MgrColumn.Type());
    
    // Add device or point-specific columns first
    if(mgr instanceof BDeviceManager)
      mgrColumns.add(new DeviceExtsColumn((BDevice)defComp));
    else if(mgr instanceof BPointManager)
    {
      mgrColumns.add(new MgrColumn.Prop(BControlPoint.facets, 3));
      mgrColumns.add(new MgrColumn.ToString(Lexicon.make(BPointManager.class).getText("out"), 0));
    }
    
    // Append columns specified by driver
    NMgrColumnUtil.getColumnsFor(defComp, mgrColumns);
    
    // trim yields an array sized to the columns added. Its element type is MgrColumn, so the cast
    // holds.
    return (MgrColumn[])mgrColumns.trim();
  }
}
