package com.tridium.naxisVideo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.ExecutorUtil;

/**
 * The network of Axis cameras; work for the cameras runs on its own background thread.
 */
public class BAxisVideoNetwork
  extends BDeviceNetwork
{
  /** Runs the work later, in order, on the network's thread. */
  public void postAsync(Runnable r)
  {
    synchronized (this)
    {
      if (worker == null) worker = ExecutorUtil.newSingleThreadBackgroundExecutor("AxisVideoNetwork", 1, TimeUnit.MINUTES);
    }
    worker.execute(r);
  }

  private ExecutorService worker;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAxisVideoNetwork.class);
}
