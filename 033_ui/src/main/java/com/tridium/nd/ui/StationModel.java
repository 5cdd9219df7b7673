/*
 * Device model for the station manager that decides which components BStationMgrTable subscribes
 * to and builds that table. Only BNiagaraStation parents are descended into. A child qualifies if
 * it is a BFoxConnection, or a mixin registered as an agent on its parent's type that has at least
 * one concrete BMixinMgrAgent agent.
 */
package com.tridium.nd.ui;

import com.tridium.fox.sys.BFoxConnection;
import com.tridium.nd.BNiagaraStation;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIMixIn;
import javax.baja.sys.Sys;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.BMixinMgrAgent;

public class StationModel
  extends DeviceModel
{
  public StationModel(BDeviceManager manager) { super(manager); }

  /**
   * Since only stations qualify, the table's recursion stops after a station's direct children and
   * its server connection.
   */
  protected boolean hasChildNeedingSubscribe(BComponent parent)
  {
    if (parent instanceof BNiagaraStation) return true;
    return false;
  }

  protected boolean subscribeToChild(BComponent parent, BComponent child)
  {
    if (child instanceof BFoxConnection) return true;
    // The mixin must be registered as an agent on the parent's type, not merely be a mixin.
    if ((child instanceof BIMixIn) && 
      (Sys.getRegistry().isAgent(child.getType().getTypeInfo(), parent.getType().getTypeInfo())))
    {
      AgentList mixinAgents = child.getAgents();
      mixinAgents = mixinAgents.filter(AgentFilter.is(BMixinMgrAgent.TYPE));
      // Interface and abstract agent types are dropped, so only concrete mixin manager agents
      // count.
      mixinAgents = mixinAgents.filter(new AgentFilter()
      {
        public boolean include(AgentInfo agent) { return !agent.getAgentType().isInterface() && !agent.getAgentType().isAbstract(); }
      });
      if (mixinAgents.size() > 0) return true;
    }
    return false;
  }

  /**
   * Hands this model to the table, which calls back into the two methods above during reload.
   */
  protected BMgrTable makeTable() { return new BStationMgrTable(this); }
}
