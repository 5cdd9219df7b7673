// Stand-in for the host framework: the station's roles, held as child components named by their ids.
package javax.baja.role;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRoleService extends BAbstractService
{
  /** The station's role service, or null when it has none. */
  public static BRoleService getService()
  {
    Optional<?> s = Sys.findService(TYPE);
    return s.isPresent() ? (BRoleService)s.get() : null;
  }

  public List<String> getRoleIds()
  {
    List<String> ids = new ArrayList<>();
    for (BComponent c : getChildComponents()) if (c instanceof BIRole) ids.add(c.getName());
    return ids;
  }

  /** The role of that id, or null. */
  public BIRole getRole(String id)
  {
    BValue v = get(id);
    return v instanceof BIRole ? (BIRole)v : null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRoleService.class);
}
