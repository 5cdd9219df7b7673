package com.tridium.ndriver.ui.point;

import com.tridium.ndriver.ui.NMgrModelUtil;

import javax.baja.driver.ui.point.PointModel;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * NPointModel is the table model for a
 * NPointManager.
 *
 */
public class NPointModel extends PointModel
{
  /**
   * NPointModel constructor.
   * 
   * @param manager the point manager
   */
  public NPointModel(BNPointManager manager)
  {
    super(manager);
  }
  
  protected MgrColumn[] makeColumns()
  {
    // The shared helper builds the columns and picks the point or device columns by manager type.
    return NMgrModelUtil.makeColumns(getManager());
  }
}
