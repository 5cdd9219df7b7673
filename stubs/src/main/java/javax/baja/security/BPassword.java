// Stand-in for the host framework: a password value (default when empty).
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BPassword extends BSimple
{
  public static final BPassword DEFAULT = new BPassword("");

  public static BPassword make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BPassword(s); }

  private BPassword(String s) { this.s = s; }

  public boolean isDefault() { return s.isEmpty(); }
  public String getValue() { return s; }
  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return "****"; }

  private final String s;

  /** True when the other password is the same text. */
  public boolean validate(BPassword other) { return other != null && java.security.MessageDigest.isEqual(s.getBytes(java.nio.charset.StandardCharsets.UTF_8), other.s.getBytes(java.nio.charset.StandardCharsets.UTF_8)); }
  public void encode(java.io.DataOutput out, javax.baja.sys.Context cx) throws java.io.IOException { encode(out); }
}
