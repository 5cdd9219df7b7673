// Stand-in for the host framework: a host on the network, the nav parent of its sessions.
package javax.baja.naming;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;

public class BHost extends BObject implements BINavNode
{
  public BHost(String hostname) { this.hostname = hostname; }

  public String getHostname() { return hostname; }
  public BOrd getAbsoluteOrd() { return BOrd.make("ip:" + hostname); }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public String getNavName() { return hostname; }

  public synchronized BINavNode getNavChild(String name) { return kids.get(name); }
  public synchronized BINavNode[] getNavChildren() { return kids.values().toArray(new BINavNode[0]); }
  public synchronized void addNavChild(BINavNode n) { kids.put(n.getNavName(), n); }
  public synchronized void removeNavChild(BINavNode n) { kids.remove(n.getNavName()); }

  public String toString() { return hostname; }

  private final String hostname;
  private final Map<String, BINavNode> kids = new LinkedHashMap<>();

  /** The host of that name (this machine's for its own names). */
  public static BHost getHost(String name)
  {
    if (name.equals("localhost") || name.equals(javax.baja.sys.Sys.getLocalHost(null).getHostAddress())) return BLocalHost.INSTANCE;
    return new BHost(name);
  }
}
