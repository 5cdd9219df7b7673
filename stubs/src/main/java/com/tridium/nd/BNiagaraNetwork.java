// Stand-in for the host framework: the network of remote stations (a service of the station), with the workers
// that run their jobs.
package com.tridium.nd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraNetwork extends BDeviceNetwork implements javax.baja.sys.BIService
{
  public Type getDeviceType() { return BNiagaraStation.TYPE; }

  /** The remote station of that station name, or null. */
  public BNiagaraStation getNiagaraStation(String stationName)
  {
    for (BNiagaraStation s : getChildren(BNiagaraStation.class)) if (s.getStationName().equals(stationName)) return s;
    return null;
  }

  public Workers getWorkers() { return workers; }

  /** Runs posted work, and registered runnables again and again with a pause between runs. */
  public static final class Workers
  {
    public void process(Runnable r) { pool.execute(r); }

    public void register(Runnable r, int sleepMillis)
    {
      registered.computeIfAbsent(r, k -> timer.scheduleWithFixedDelay(() -> {
        try { k.run(); } catch (RuntimeException e) { Sys.log.warning(k + " failed: " + e); }
      }, 0, sleepMillis, TimeUnit.MILLISECONDS));
    }

    public void unregister(Runnable r) { ScheduledFuture<?> f = registered.remove(r); if (f != null) f.cancel(false); }

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "NiagaraNetwork"); t.setDaemon(true); return t; });
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> { Thread t = new Thread(r, "NiagaraNetwork:worker"); t.setDaemon(true); return t; });
    private final Map<Runnable, ScheduledFuture<?>> registered = new ConcurrentHashMap<>();
  }

  private final Workers workers = new Workers();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraNetwork.class);

  public static final javax.baja.sys.Property virtualPolicies = newProperty(0, new com.tridium.nd.virtual.BNiagaraVirtualNetworkExt(), null);
  public com.tridium.nd.virtual.BNiagaraVirtualNetworkExt getVirtualPolicies() { return (com.tridium.nd.virtual.BNiagaraVirtualNetworkExt)get(virtualPolicies); }
}
