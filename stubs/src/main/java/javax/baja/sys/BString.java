// Stand-in for the host framework: a string value.
package javax.baja.sys;

/**
 * Null and empty text both give the shared DEFAULT.
 */
public final class BString extends BSimple
{
  public static final BString DEFAULT = new BString("");

  public static BString make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BString(s); }

  private BString(String s) { this.s = s; }

  public String getString() { return s; }
  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return s; }

  private final String s;

  public static final Type TYPE = Sys.loadType(BString.class);
}
