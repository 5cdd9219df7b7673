// Stand-in for the host framework: something a ping monitor checks, e.g. a device or a service.
package javax.baja.driver.ping;

import javax.baja.sys.BInterface;

public interface BIPingable extends BInterface
{
  /** Check the health of this object now. */
  void doPing() throws Exception;
}
