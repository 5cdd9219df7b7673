// Stand-in for the host framework: a float value.
package javax.baja.sys;

import java.io.IOException;

public final class BFloat extends BNumber
{
  public static final BFloat DEFAULT = new BFloat(0f);

  public static BFloat make(float v) { return v == 0f ? DEFAULT : new BFloat(v); }

  private BFloat(float v) { this.v = v; }

  public float getFloat() { return v; }
  public double getDouble() { return v; }
  public String encodeToString() { return String.valueOf(v); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Float.parseFloat(s.trim())); }
    catch (NumberFormatException e) { throw new IOException("Invalid float: " + s); }
  }

  public static BFloat make(String s) { return make(Float.parseFloat(s.trim())); }

  private final float v;

  public static final Type TYPE = Sys.loadType(BFloat.class);
}
