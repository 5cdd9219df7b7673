// Stand-in for the host framework: a component below a virtual gateway standing for a remote station's component.
package com.tridium.nv;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.virtual.BVirtualComponent;

public class BNiagaraVirtualComponent extends BVirtualComponent
{
  /** The nearest gateway above, or null. */
  public BNiagaraVirtualGateway getNiagaraVirtualGateway()
  {
    for (BComponent p = getParentComponent(); p != null; p = p.getParentComponent())
      if (p instanceof BNiagaraVirtualGateway) return (BNiagaraVirtualGateway)p;
    return null;
  }

  /** The path of names from the gateway, e.g. /Folder/Point. */
  public String toPathString()
  {
    StringBuilder s = new StringBuilder();
    for (BComponent c = this; c != null && !(c instanceof BNiagaraVirtualGateway); c = c.getParentComponent()) s.insert(0, "/" + c.getName());
    return s.toString();
  }

  /** Its agents; with a px view child, the px viewer comes first (the host lists a component's px views as its views). */
  public javax.baja.agent.AgentList getAgents(javax.baja.sys.Context cx)
  {
    javax.baja.agent.AgentList list = super.getAgents(cx);
    if (!com.tridium.agent.BPxViewer.hasPxView(this)) return list;
    javax.baja.agent.AgentInfo viewer = new javax.baja.agent.AgentInfo(Sys.getRegistry().getTypeInfo(com.tridium.agent.BPxViewer.class), getType().getTypeInfo());
    javax.baja.agent.AgentList r = new javax.baja.agent.AgentList();
    r.add(viewer);
    for (javax.baja.agent.AgentInfo a : list.list()) r.add(a);
    return r;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraVirtualComponent.class);
}
