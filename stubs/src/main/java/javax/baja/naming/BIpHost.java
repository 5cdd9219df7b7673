// Stand-in for the host framework: a host on the IP network, known by its name or address.
package javax.baja.naming;

public class BIpHost extends BHost
{
  public BIpHost(String hostname) { super(hostname); }
}
