package com.tridium.nd.file;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The files extension of a remote station: holds the file imports (BNiagaraFileImport) that
 * copy files of the remote station to this one.
 */
public class BNiagaraFileDeviceExt extends BDeviceExt
{
  public BNiagaraStation getNiagaraStation() { return (BNiagaraStation)getDevice(); }
  public BNiagaraNetwork getNiagaraNetwork() { return getNiagaraStation().getNiagaraNetwork(); }
  public BFoxClientConnection getClientConnection() { return getNiagaraStation().getClientConnection(); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraFileDeviceExt.class);
}
