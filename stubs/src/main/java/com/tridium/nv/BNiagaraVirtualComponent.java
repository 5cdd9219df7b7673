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

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraVirtualComponent.class);
}
