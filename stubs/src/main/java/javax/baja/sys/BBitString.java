// Stand-in for the host framework: a set of named bits; ordinal i is the bit of mask 1 << i.
package javax.baja.sys;

import java.io.IOException;

import javax.baja.util.Lexicon;

public abstract class BBitString extends BSimple
{
  protected BBitString(int bits) { this.bits = bits; }

  /** The ordinals of all the bits this kind of bit string names. */
  public abstract int[] getOrdinals();
  public abstract String getTag(int ordinal);
  /** A bit string of this kind with only the given bits set. */
  public abstract BBitString getInstance(int[] ordinals);
  /** The text of a bit string with no bit set. */
  public String getEmptyTag() { return "none"; }

  public int getBits() { return bits; }
  public boolean getBit(int ordinal) { return ((bits >> ordinal) & 1) != 0; }

  public String getDisplayTag(int ordinal, Context cx)
  {
    return Lexicon.make(getType().getModule().getModuleName(), cx).get(getTag(ordinal), getTag(ordinal));
  }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (int o : getOrdinals()) if (getBit(o)) s.append(s.length() > 0 ? "," : "").append(getTag(o));
    return s.length() == 0 ? getEmptyTag() : s.toString();
  }

  public BObject decodeFromString(String text) throws IOException
  {
    java.util.List<Integer> set = new java.util.ArrayList<>();
    if (!text.equals(getEmptyTag()))
      for (String tag : text.split(","))
      {
        int found = -1;
        for (int o : getOrdinals()) if (getTag(o).equals(tag.trim())) found = o;
        if (found < 0) throw new IOException("Unknown bit: " + tag);
        set.add(found);
      }
    return getInstance(set.stream().mapToInt(Integer::intValue).toArray());
  }

  protected static int mask(int[] ordinals)
  {
    int m = 0;
    for (int o : ordinals) m |= 1 << o;
    return m;
  }

  private final int bits;
}
