// Stand-in for the host framework: a int value.
package javax.baja.sys;

import java.io.IOException;

public final class BInteger extends BNumber
{
  public static final BInteger DEFAULT = new BInteger(0);

  public static BInteger make(int v) { return v == 0 ? DEFAULT : new BInteger(v); }

  private BInteger(int v) { this.v = v; }

  public int getInt() { return v; }
  public double getDouble() { return v; }
  public String encodeToString() { return String.valueOf(v); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Integer.parseInt(s.trim())); }
    catch (NumberFormatException e) { throw new IOException("Invalid int: " + s); }
  }

  public static BInteger make(String s) { return make(Integer.parseInt(s.trim())); }

  private final int v;

  public static final Type TYPE = Sys.loadType(BInteger.class);
}
