// Stand-in for the host framework: the "ip:" ord scheme: the host of that name or address, the same host object each time
// (so that the sessions opened on it are found again).
package javax.baja.naming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BIpScheme extends BOrdScheme
{
  public static final BIpScheme INSTANCE = new BIpScheme();
  private BIpScheme() { super("ip"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    String name = query.getBody().trim();
    if (name.isEmpty()) throw new UnresolvedException("No host in " + query);
    return new OrdTarget(base, HOSTS.computeIfAbsent(name, BHost::getHost));
  }

  private static final Map<String, BHost> HOSTS = new ConcurrentHashMap<>();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIpScheme.class);
}
