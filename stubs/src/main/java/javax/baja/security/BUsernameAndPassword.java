// Stand-in for the host framework: a user name and password.
package javax.baja.security;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BUsernameAndPassword extends BStruct implements BIUserCredentials
{
  public static final Property username = newProperty(0, "", null);
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);

  public BUsernameAndPassword() {}
  public BUsernameAndPassword(String user, String pass) { setString(username, user); set(password, BPassword.make(pass)); }

  public String getUsername() { return getString(username); }
  public BPassword getPassword() { return (BPassword)get(password); }
}
