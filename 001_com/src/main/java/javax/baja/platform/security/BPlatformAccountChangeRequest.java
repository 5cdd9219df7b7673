package javax.baja.platform.security;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPlatformAccountChangeRequest asks to replace the platform account: its user name and password.
 */
public class BPlatformAccountChangeRequest
  extends BStruct
{
  public static final Property username = newProperty(0, "", null);
  public static final Property password = newProperty(0, javax.baja.security.BPassword.DEFAULT, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPlatformAccountChangeRequest.class);
}
