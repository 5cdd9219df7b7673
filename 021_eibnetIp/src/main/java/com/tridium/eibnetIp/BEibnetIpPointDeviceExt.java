/*
 * Binds the generic point-device extension to this driver's types: its device is a
 * BEibnetIpDevice, each proxy point carries a BKnxProxyExt, and point folders are BKnxPointFolder.
 */
package com.tridium.eibnetIp;

import com.tridium.eibnetIp.point.BKnxPointFolder;
import com.tridium.eibnetIp.point.BKnxProxyExt;

import javax.baja.agent.AgentList;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEibnetIpPointDeviceExt extends BPointDeviceExt
  {
////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BEibnetIpPointDeviceExt.class);
////////////////////////////////////////////////////////////////
// Overrides
////////////////////////////////////////////////////////////////        
    public Type getDeviceType() { return BEibnetIpDevice.TYPE; }
    public Type getProxyExtType() { return BKnxProxyExt.TYPE; }
    public Type getPointFolderType() { return BKnxPointFolder.TYPE; }  

////////////////////////////////////////////////////////////////
// Component 
////////////////////////////////////////////////////////////////
    @Override
    public AgentList getAgents(Context cx)
    {
        // The agent list is returned exactly as the superclass builds it; no agent is added or
        // removed here.
        AgentList agents = super.getAgents(cx);
        return agents;
    }
}
