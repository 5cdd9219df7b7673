package com.tridium.obix.driver.history;

import javax.baja.driver.BDeviceExt;
import javax.baja.log.Log;
import javax.baja.obix.driver.BObixClient;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

/**
 * The history extension of an oBIX client: holds the history imports and queues their executes on the network.
 */
public class BObixHistoryDeviceExt
  extends BDeviceExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixHistoryDeviceExt.class);

  public BObixClient getObixClient() { return (BObixClient)getParent(); }

  public Log getLog() { return getObixClient().getLog(); }

  public IFuture post(ArchiveInvocation inv)
  {
    getObixClient().getObixNetwork().enqueue(inv);
    return null;
  }

  public boolean isChildLegal(BComponent child) { return child instanceof BObixHistoryImport; }
}
