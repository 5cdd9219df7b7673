/*
 * Drives the device manager's toolbar. Discovery, building the command list and refreshing command
 * state are handed to NMgrControllerUtil, and the action bar puts device agent commands on their
 * own row.
 */
package com.tridium.ndriver.ui.device;

import com.tridium.ndriver.ui.NMgrControllerUtil;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceController;
import javax.baja.nre.util.Array;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.workbench.mgr.MgrController;

/**
 * NDeviceController is the controller for the NDeviceManager.
 *
 */
public class NDeviceController extends DeviceController
{

  /**
   * NDeviceController constructor.
   * 
   * @param manager the discoverer manager
   */
  public NDeviceController(BDeviceManager manager)
  {
    super(manager);
  }
   
  public CommandArtifact doDiscover(Context cx) throws Exception
  {
    return NMgrControllerUtil.doDiscover(getManager(), cx);
  }
  
  protected MgrController.IMgrCommand[] makeCommands()
  {
    // The superclass commands are passed through NMgrControllerUtil, and the manager must be a
    // BNDeviceManager here or the cast throws ClassCastException.
    return NMgrControllerUtil.makeCommands(super.makeCommands(), (BNDeviceManager)getManager());
  }
  
  public void updateCommands()
  {
    // The shared refresh runs first, then the superclass refresh.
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
      // Device agent commands go to the second row, and every other command keeps its order in the
      // first row.
      if(mgrCommands[i] instanceof NMgrControllerUtil.NDeviceMgrAgentCommand)
        secondRow.add(mgrCommands[i]);
      else
        firstRow.add(mgrCommands[i]);
    }
    
    // With zero or one agent command the split is skipped, and the standard single action bar is
    // built from all commands.
    if(secondRow.size() < 2)
      return super.makeActionBar();
    
    mgrCommands = (MgrController.IMgrCommand[])firstRow.trim();
    MgrController.IMgrCommand[] row2Commands = (MgrController.IMgrCommand[])secondRow.trim();
    
    BEdgePane pane = new BEdgePane();
    pane.setTop(makeActionPane(mgrCommands));
    pane.setCenter(new BBorderPane(makeActionPane(row2Commands)));
    
    return pane;   
  }
}
