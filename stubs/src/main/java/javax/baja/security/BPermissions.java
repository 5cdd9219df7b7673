// Stand-in for the host framework: a set of permissions as bits (operator read/write/invoke 0x1/0x2/0x4, admin 0x10/0x20/0x40),
// written "rwiRWI" (operator lower case, admin upper case).
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPermissions extends BSimple
{
  public static final int OPERATOR_READ = 0x01, OPERATOR_WRITE = 0x02, OPERATOR_INVOKE = 0x04;
  public static final int ADMIN_READ = 0x10, ADMIN_WRITE = 0x20, ADMIN_INVOKE = 0x40;
  private static final String LETTERS = "rwi-RWI";

  public static BPermissions make(int mask) { return new BPermissions(mask); }
  public static final BPermissions none = make(0);
  public static final BPermissions all = make(0x77);
  public static final BPermissions DEFAULT = none;

  /** Each single permission. */
  public static BPermissions[] getAllPermissions()
  {
    return new BPermissions[] { make(OPERATOR_READ), make(OPERATOR_WRITE), make(OPERATOR_INVOKE), make(ADMIN_READ), make(ADMIN_WRITE), make(ADMIN_INVOKE) };
  }

  private BPermissions(int mask) { this.mask = mask; }

  public int getMask() { return mask; }
  public boolean has(int bits) { return (mask & bits) == bits; }
  public boolean has(BPermissions p) { return has(p.mask); }
  public boolean hasOperatorWrite() { return has(OPERATOR_WRITE); }
  public BPermissions or(BPermissions p) { return make(mask | p.mask); }

  public boolean equals(Object o) { return o instanceof BPermissions && ((BPermissions)o).mask == mask; }
  public int hashCode() { return mask; }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < LETTERS.length(); i++) if (i != 3 && (mask & (1 << i)) != 0) s.append(LETTERS.charAt(i));
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    int m = 0;
    for (char c : s.toCharArray()) if (c != '-' && LETTERS.indexOf(c) >= 0) m |= 1 << LETTERS.indexOf(c);
    return make(m);
  }

  private final int mask;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPermissions.class);

  public static final BPermissions operatorRead = make(OPERATOR_READ);
}
