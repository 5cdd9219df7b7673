/*
 * Plain data struct that carries the current and the new system pass phrase as two password
 * values. Both start at BPassword.DEFAULT until a caller fills them, and the struct checks nothing
 * itself.
 */
package javax.baja.platform.security;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSystemPassphraseChangeRequest asks to change the system pass phrase from the current one.
 */
public class BSystemPassphraseChangeRequest
  extends BStruct
{
  public static final Property currentPassphrase = newProperty(0, javax.baja.security.BPassword.DEFAULT, null);
  public static final Property newPassphrase = newProperty(0, javax.baja.security.BPassword.DEFAULT, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSystemPassphraseChangeRequest.class);
}
