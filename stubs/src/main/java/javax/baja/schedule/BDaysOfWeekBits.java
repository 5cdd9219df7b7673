// Stand-in for the host framework: the days of a week as bits (bit 0 Sunday .. bit 6 Saturday).
package javax.baja.schedule;

import java.io.IOException;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDaysOfWeekBits extends BSimple
{
  public static final BDaysOfWeekBits DEFAULT = new BDaysOfWeekBits(0x7f);

  private BDaysOfWeekBits(int bits) { this.bits = bits; }

  public String encodeToString() { return Integer.toString(bits); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return new BDaysOfWeekBits(Integer.parseInt(s.trim()) & 0x7f); }
    catch (NumberFormatException e) { throw new IOException("Invalid days of week: " + s); }
  }

  private final int bits;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaysOfWeekBits.class);
}
