// Stand-in for the host framework: the oBIX client network: a work queue for its clients and its licence limits.
package javax.baja.obix.driver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.license.Feature;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BObixNetwork extends BDeviceNetwork
{
  public Type getDeviceType() { return BObixClient.TYPE; }

  /** Runs the work on the network's worker thread, in order. */
  public void enqueue(Runnable r)
  {
    queue.execute(() -> {
      try { r.run(); }
      catch (Throwable t) { Sys.log.warning("obix work failed: " + t); }
    });
  }

  /** The fault cause when the given limit of the obix licence feature is reached, else null. */
  public String checkObixLimit(String limitName)
  {
    try
    {
      Feature f = Sys.getLicenseManager().checkFeature("tridium", "obixDriver");
      String limit = f.get(limitName, "none");
      if (limit.equals("none")) return null;
      int n = Integer.parseInt(limit);
      if (++counts[0] > n) return "Exceeded license limit " + limitName + "=" + n;
      return null;
    }
    catch (Exception e) { return "Not licensed: " + e.getMessage(); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixNetwork.class);

  private final int[] counts = new int[1];
  private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "ObixNetwork"); t.setDaemon(true); return t; });
}
