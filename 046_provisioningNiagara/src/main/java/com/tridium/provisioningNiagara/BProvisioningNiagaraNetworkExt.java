package com.tridium.provisioningNiagara;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The provisioning extension of the Niagara network; the job builder is its view.
 */
@NiagaraType
public class BProvisioningNiagaraNetworkExt
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProvisioningNiagaraNetworkExt.class);
}
