// Stand-in for the host framework: the gateway under a remote station (its child) below which the remote
// station's components appear as virtual components.
package com.tridium.nv;

import javax.baja.nd.BINiagaraStation;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraVirtualGateway extends BComponent
{
  /** The remote station this gateway is under. */
  public BINiagaraStation getStationAdapter() { return (BINiagaraStation)getParentComponent(); }

  /** The gateway's ord in this station, e.g. station:|slot:/Drivers/NiagaraNetwork/remote/virtual. */
  public BOrd getAbsoluteOrd() { return BOrd.make("station:|" + getSlotPath()); }

  public String toPathString() { return getSlotPath().getBody(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraVirtualGateway.class);
}
