// Stand-in for the host framework: an enum value of any ordinal, with an optional range for its tag.
package javax.baja.sys;

import java.io.IOException;

public final class BDynamicEnum extends BEnum
{
  public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.NULL);

  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal, BEnumRange.NULL); }
  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range == null ? BEnumRange.NULL : range); }
  public static BDynamicEnum make(BEnum e) { return make(e.getOrdinal(), e.getRange()); }

  private BDynamicEnum(int ordinal, BEnumRange range) { this.ordinal = ordinal; this.range = range; }

  public int getOrdinal() { return ordinal; }
  public BEnumRange getRange() { return range; }

  public String encodeToString() throws IOException { return ordinal + (range.isNull() ? "" : "@" + range.encodeToString()); }

  public BObject decodeFromString(String s) throws IOException
  {
    int at = s.indexOf('@');
    try
    {
      int ord = Integer.parseInt(at < 0 ? s : s.substring(0, at));
      return make(ord, at < 0 ? BEnumRange.NULL : (BEnumRange)BEnumRange.NULL.decodeFromString(s.substring(at + 1)));
    }
    catch (NumberFormatException e) { throw new IOException("Invalid enum: " + s); }
  }

  private final int ordinal;
  private final BEnumRange range;
}
