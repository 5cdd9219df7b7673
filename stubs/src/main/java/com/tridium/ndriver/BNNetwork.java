// Stand-in for the host framework: the base network of drivers that run as a station service, with a worker for asynchronous sends.
package com.tridium.ndriver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BNNetwork extends BDeviceNetwork implements BIService, BINavNode
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNNetwork.class);

  public abstract String getNetworkName();

  public Logger log() { return Logger.getLogger(getNetworkName()); }

  public void setFaultCause(String cause) { setString(faultCause, cause == null ? "" : cause); }

  /** Runs the work on this network's worker thread, in the order posted. */
  public void postAsync(Runnable r)
  {
    if (!isRunning()) throw new IllegalStateException(getNetworkName() + " is not running");
    worker.execute(r);
  }

  protected boolean useAutoManager() { return true; }

  /** The child components that are nav nodes. */
  public BINavNode[] getNavChildren() { return getChildren(BINavNode.class); }

  private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "NNetwork.worker"); t.setDaemon(true); return t; });
}
