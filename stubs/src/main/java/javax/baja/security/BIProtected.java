// Stand-in for the host framework: an object guarded by categories, on which a user has permissions.
package javax.baja.security;

import javax.baja.category.BCategoryMask;
import javax.baja.sys.BInterface;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIProtected extends BInterface
{
  BCategoryMask getCategoryMask();

  BPermissions getPermissions(Context cx);

  Type TYPE = Sys.loadType(BIProtected.class);
}
