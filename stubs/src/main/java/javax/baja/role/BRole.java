// Stand-in for the host framework: a role of the role service; its id is its name.
package javax.baja.role;

import javax.baja.security.BPermissionsMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRole extends BComponent implements BIRole
{
  public static final Property permissions = newProperty(0, BPermissionsMap.DEFAULT, null);
  public BPermissionsMap getPermissions() { return (BPermissionsMap)get(permissions); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRole.class);
}
