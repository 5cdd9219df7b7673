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

  public static final BDouble POSITIVE_INFINITY = new BDouble(Double.POSITIVE_INFINITY);
  public static final BDouble NEGATIVE_INFINITY = new BDouble(Double.NEGATIVE_INFINITY);
  public static BDouble make(String s) { return make(Double.parseDouble(s.trim())); }

  private final double v;

  public static final Type TYPE = Sys.loadType(BDouble.class);

  /** The text of the value with the precision facet of the context, if any. */
  public static String toString(double d, Context cx)
  {
    Object p = cx == null ? null : cx.getFacet("precision");
    if (p instanceof BNumber && !Double.isNaN(d) && !Double.isInfinite(d)) return String.format(java.util.Locale.ROOT, "%." + ((BNumber)p).getInt() + "f", d);
    return Double.toString(d);
  }
}
