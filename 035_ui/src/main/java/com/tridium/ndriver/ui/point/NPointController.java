/*
 * Drives the point manager's toolbar the same way. Discovery, command building and command refresh
 * go through NMgrControllerUtil, and point agent commands may be moved to a second action row.
 */
package com.tridium.ndriver.ui.point;

import com.tridium.ndriver.ui.NMgrControllerUtil;

import javax.baja.driver.ui.point.PointController;
import javax.baja.nre.util.Array;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.workbench.mgr.MgrController;

/**
 * NPointController is the controller for
 * NPointManager.
 *
 */
public class NPointController extends PointController
{
  /**
   * NPointController constructor.
   * 
   * @param manager the learn manager
   */
  public NPointController(BNPointManager manager)
  {
    super(manager);
  }
  
  public CommandArtifact doDiscover(Context cx) throws Exception
  {
    return NMgrControllerUtil.doDiscover(getManager(), cx);
  }
  
  protected MgrController.IMgrCommand[] makeCommands()
  {
    // The superclass command list goes through NMgrControllerUtil together with the point manager.
    return NMgrControllerUtil.makeCommands(super.makeCommands(), (BNPointManager)getManager());
  }
  
  public void updateCommands()
  {
    NMgrControllerUtil.updateCommands(getManager());
    super.updateCommands();
  }
  
  public BWidget makeActionBar()
  {
    MgrController.IMgrCommand[] mgrCommands = getCommands();
    Array firstRow = new Array(MgrController.IMgrCommand.class);
    Array secondRow = new Array(MgrController.IMgrCommand.class);
    
    for(int i = 0; i < mgrCommands.length; i++)
    {
      // Point agent commands fill the second row, and all others stay in the first row in their
      // original order.
      if(mgrCommands[i] instanceof NMgrControllerUtil.NPointMgrAgentCommand)
        secondRow.add(mgrCommands[i]);
      else
        firstRow.add(mgrCommands[i]);
    }
    
    // With fewer than two agent commands, for example exactly one, that command stays in the
    // default bar built by the superclass.
    if(secondRow.size() < 2)
      return super.makeActionBar();
    
    mgrCommands = (MgrController.IMgrCommand[])firstRow.trim();
    MgrController.IMgrCommand[] row2Commands = (MgrController.IMgrCommand[])secondRow.trim();
    
    // The first row sits at the top, and the second row, wrapped in a border pane, fills the
    // center.
    BEdgePane pane = new BEdgePane();
    pane.setTop(makeActionPane(mgrCommands));
    pane.setCenter(new BBorderPane(makeActionPane(row2Commands)));
    
    return pane;   
  }
}
