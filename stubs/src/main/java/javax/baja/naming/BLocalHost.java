// Stand-in for the host framework: this machine as a host.
package javax.baja.naming;

public class BLocalHost extends BHost
{
  public static final BLocalHost INSTANCE = new BLocalHost();

  private BLocalHost() { super(java.net.InetAddress.getLoopbackAddress().getHostAddress()); }

  public BOrd getAbsoluteOrd() { return BOrd.make("local:"); }
}
