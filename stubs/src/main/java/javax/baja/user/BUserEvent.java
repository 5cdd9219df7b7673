// Stand-in for the host framework: the event fired when a user (or prototype) is added, changed or removed.
package javax.baja.user;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserEvent extends BStruct
{
  public static final Property userName = newProperty(0, "", null);

  public BUserEvent() {}
  public BUserEvent(String name) { setString(userName, name); }
  public String getUserName() { return getString(userName); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserEvent.class);
}
