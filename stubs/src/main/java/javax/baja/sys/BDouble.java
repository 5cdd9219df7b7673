// Stand-in for the host framework: a double value.
package javax.baja.sys;

import java.io.IOException;

public final class BDouble extends BNumber
{
  public static final BDouble DEFAULT = new BDouble(0d);

  public static BDouble make(double v) { return v == 0d ? DEFAULT : new BDouble(v); }

  private BDouble(double v) { this.v = v; }

  public double getDouble() { return v; }
  public String encodeToString() { return String.valueOf(v); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Double.parseDouble(s.trim())); }
    catch (NumberFormatException e) { throw new IOException("Invalid double: " + s); }
  }

  private final double v;
}
