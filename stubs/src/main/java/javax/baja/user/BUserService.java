// Stand-in for the host framework: the station's users, held as its child components.
package javax.baja.user;

import java.util.Optional;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserService extends BAbstractService
{
  /** The station's user service, or null when it has none. */
  public static BUserService getService()
  {
    Optional<?> s = Sys.findService(TYPE);
    return s.isPresent() ? (BUserService)s.get() : null;
  }

  /** The user of that name, or null. */
  public BUser getUser(String username)
  {
    BValue v = username == null ? null : get(username);
    return v instanceof BUser ? (BUser)v : null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserService.class);

  public BUser[] getUsers() { return getChildren(BUser.class); }
  public static final javax.baja.sys.Topic userEvent = newTopic(0, null);
  public static final javax.baja.sys.Property userPrototypes = newProperty(0, new BUserPrototypes(), null);
  public BUserPrototypes getUserPrototypes() { return (BUserPrototypes)get(userPrototypes); }
  /** Its users may be copied to other stations. */
  public boolean isDistributable() { return true; }
  public void added(javax.baja.sys.Property p, javax.baja.sys.Context cx) { if (get(p) instanceof BUser) fire(userEvent, new BUserEvent(p.getName())); }
  public void removed(javax.baja.sys.Property p, javax.baja.sys.BValue old, javax.baja.sys.Context cx) { if (old instanceof BUser) fire(userEvent, new BUserEvent(p.getName())); }

  /** The admin user of the station. */
  public BUser getAdmin() { return getUser("admin"); }
}
