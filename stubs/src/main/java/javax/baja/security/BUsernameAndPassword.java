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

  public BUsernameAndPassword(String user, BPassword pass) { setString(username, user); set(password, pass); }

  /** The credentials as bytes to send: username, then password. */
  public byte[] encodeCredentials(javax.baja.sys.Context cx) throws java.io.IOException
  {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(b);
    javax.baja.sys.BString.make(getUsername()).encode(out);
    getPassword().encode(out, cx);
    return b.toByteArray();
  }

  public BICredentials decodeCredentials(byte[] encoding, javax.baja.sys.Context cx) throws java.io.IOException
  {
    java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(encoding));
    BUsernameAndPassword copy = (BUsernameAndPassword)newCopy();
    copy.set(username, (javax.baja.sys.BValue)javax.baja.sys.BString.DEFAULT.decode(in));
    copy.set(password, (javax.baja.sys.BValue)BPassword.DEFAULT.decode(in));
    return copy;
  }
}
