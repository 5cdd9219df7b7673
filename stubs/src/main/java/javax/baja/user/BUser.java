// Stand-in for the host framework: a user of the station.
package javax.baja.user;

import javax.baja.sys.BComponent;

public class BUser extends BComponent
{
  public String getUsername() { return getName(); }
}
