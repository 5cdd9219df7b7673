// Stand-in for the host framework: a component that pings its pingables when asked (action ping).
package javax.baja.driver.ping;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPingMonitor extends BComponent
{
  public static final Action ping = newAction(0, null);
  public void ping() { invoke(ping, null, null); }

  /** Ping each pingable in turn; one that fails is logged and the rest are still pinged. */
  public void doPing()
  {
    for (BIPingable p : getPingables())
    {
      try { p.doPing(); }
      catch (Exception e) { System.err.println("ping failed: " + p + ": " + e); }
    }
  }

  public abstract BIPingable[] getPingables();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPingMonitor.class);

  public static final javax.baja.sys.Property pingEnabled = newProperty(0, true, null);
  public boolean getPingEnabled() { return getBoolean(pingEnabled); }
  public void setPingEnabled(boolean v) { setBoolean(pingEnabled, v, null); }
}
