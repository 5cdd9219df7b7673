/*
 * Supplies a Workbench device-manager view for Xprotect management servers. makeModel hands the
 * manager an inner Model that decides which child components become rows (servers and server
 * folders), which type can be created as new, how deep to subscribe and which columns to show.
 * Some of those columns read properties nested in each server's connection child.
 */
package com.tridium.xprotect.ui;

import com.tridium.xprotect.server.management.BXProtectManagementConnection;
import com.tridium.xprotect.server.management.BXProtectManagementServer;
import com.tridium.xprotect.server.management.BXProtectManagementServerFolder;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceExtsColumn;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * The management console for browsing Milestone Xprotect Servers.
 *
 */
public class BXProtectServerManager extends BDeviceManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BXProtectServerManager.class);
  
  protected MgrModel makeModel()
  {
    return new Model(this);
  }
  
  class Model extends DeviceModel
  {
    public Model(BDeviceManager manager)
    {
      super(manager);
    }
    
    /**
     * Subscribes to components two levels down so that rows inside folders and their nested
     * connection properties stay live.
     */
    public int getSubscribeDepth() { return 2; }
    
    public MgrTypeInfo[] getNewTypes()
    {
      return new MgrTypeInfo[] {
        MgrTypeInfo.make(BXProtectManagementServer.TYPE)};
    }


    protected MgrColumn[] makeColumns()
    {
      // The three PropPath columns read hostName, auth and connectionState from the server's
      // connection child rather than from the server itself.
      return new MgrColumn[] {
        new MgrColumn.Path(2),
        new MgrColumn.Name(),
        new MgrColumn.Prop(BXProtectManagementServer.status),
        new DeviceExtsColumn(new BXProtectManagementServer()),
        new MgrColumn.Prop(BXProtectManagementServer.faultCause, 2),
        new MgrColumn.Prop(BXProtectManagementServer.enabled, 3),
        new MgrColumn.PropPath(new Property[] { BXProtectManagementServer.connection, BXProtectManagementConnection.hostName }, 1),
        new MgrColumn.PropPath(new Property[] { BXProtectManagementServer.connection, BXProtectManagementConnection.auth }, 3),
        new MgrColumn.PropPath(new Property[] { BXProtectManagementServer.connection, BXProtectManagementConnection.connectionState }) };      
    }
    
    /**
     * Only children of these two types become rows, so folders are listed alongside servers and
     * other children are left out.
     */
    public Type[] getIncludeTypes() 
    {
      return new Type[] { 
          BXProtectManagementServer.TYPE, 
          BXProtectManagementServerFolder.TYPE };
    }
  }

}
