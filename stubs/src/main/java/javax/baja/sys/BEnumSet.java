// Stand-in for the host framework: a set of enum ordinals, encoded as "ordinal,ordinal,...".
package javax.baja.sys;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

public final class BEnumSet extends BSimple
{
  public static final BEnumSet DEFAULT = new BEnumSet(new int[0]);

  private BEnumSet(int[] ordinals) { this.ordinals = ordinals; }

  public String encodeToString() { return Arrays.stream(ordinals).mapToObj(String::valueOf).collect(Collectors.joining(",")); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return new BEnumSet(s.isEmpty() ? new int[0] : Arrays.stream(s.split(",")).mapToInt(x -> Integer.parseInt(x.trim())).toArray()); }
    catch (NumberFormatException e) { throw new IOException("Invalid enum set: " + s); }
  }

  private final int[] ordinals;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumSet.class);
}
