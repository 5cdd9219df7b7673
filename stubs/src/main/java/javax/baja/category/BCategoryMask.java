// Stand-in for the host framework: the categories (numbered from 1) that an object belongs to, written "1,3".
package javax.baja.category;

import java.util.BitSet;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCategoryMask extends BSimple
{
  public static final BCategoryMask NULL = new BCategoryMask(new BitSet());
  public static final BCategoryMask DEFAULT = NULL;

  private BCategoryMask(BitSet bits) { this.bits = bits; }

  public boolean get(int index) { return bits.get(index); }
  public boolean isNull() { return bits.isEmpty(); }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    bits.stream().forEach(i -> s.append(s.length() == 0 ? "" : ",").append(i));
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    BitSet b = new BitSet();
    for (String i : s.split(",")) if (!i.isBlank()) b.set(Integer.parseInt(i.trim()));
    return new BCategoryMask(b);
  }

  private final BitSet bits;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCategoryMask.class);

  public static BCategoryMask make(int[] indices) { BitSet b = new BitSet(); for (int i : indices) b.set(i); return new BCategoryMask(b); }
  /** The highest index set. */
  public int size() { return bits.length() == 0 ? 0 : bits.length() - 1; }
}
