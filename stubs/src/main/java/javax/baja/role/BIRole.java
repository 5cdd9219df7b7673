// Stand-in for the host framework: a role, which grants permissions per category.
package javax.baja.role;

import javax.baja.security.BPermissionsMap;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIRole extends BInterface
{
  BPermissionsMap getPermissions();

  Type TYPE = Sys.loadType(BIRole.class);
}
