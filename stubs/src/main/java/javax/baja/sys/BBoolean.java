// Stand-in for the host framework: a boolean value.
package javax.baja.sys;

import java.io.IOException;

public final class BBoolean extends BSimple
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  public static BBoolean make(String s)
  {
    if (s.equalsIgnoreCase("true")) return TRUE;
    if (s.equalsIgnoreCase("false")) return FALSE;
    throw new IllegalArgumentException(s);
  }

  private BBoolean(boolean b) { this.b = b; }

  public boolean getBoolean() { return b; }
  public String encodeToString() { return String.valueOf(b); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(s); } catch (IllegalArgumentException e) { throw new IOException("Invalid boolean: " + s); }
  }

  public String toString(Context cx)
  {
    if (cx != null && cx.getFacets() != null)
      return cx.getFacets().gets(b ? BFacets.TRUE_TEXT : BFacets.FALSE_TEXT, toString());
    return toString();
  }

  private final boolean b;

  public static final Type TYPE = Sys.loadType(BBoolean.class);
}
