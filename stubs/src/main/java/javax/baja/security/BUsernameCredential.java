// Stand-in for the host framework: the username a client logs in as, before it has a password.
package javax.baja.security;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUsernameCredential extends BStruct
{
  public static final Property username = newProperty(0, "", null);

  public BUsernameCredential() {}
  public BUsernameCredential(String user) { setString(username, user); }

  public String getUsername() { return getString(username); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUsernameCredential.class);
}
