// Stand-in for the host framework: the ordinals and tags of an enum, frozen (from a BFrozenEnum
// type), dynamic (listed), or both.
package javax.baja.sys;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BEnumRange extends BSimple
{
  public static final BEnumRange NULL = new BEnumRange(null, new int[0], new String[0]);
  public static final BEnumRange DEFAULT = NULL;

  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(null, ordinals, tags); }
  public static BEnumRange make(String[] tags)
  {
    int[] o = new int[tags.length];
    for (int i = 0; i < o.length; ++i) o[i] = i;
    return make(o, tags);
  }

  public static BEnumRange make(Type frozen)
  {
    BFrozenEnum.Members m = BFrozenEnum.members(frozen.getTypeClass());
    int[] o = new int[m.values.size()];
    for (int i = 0; i < o.length; ++i) o[i] = m.values.get(i).getOrdinal();
    return new BEnumRange(frozen, o, m.tags.toArray(new String[0]));
  }

  private BEnumRange(Type frozen, int[] ordinals, String[] tags)
  {
    this.frozen = frozen;
    for (int i = 0; i < ordinals.length; ++i) byOrdinal.put(ordinals[i], tags[i]);
  }

  public boolean isNull() { return byOrdinal.isEmpty(); }
  public Type getFrozenType() { return frozen; }
  public int[] getOrdinals() { return byOrdinal.keySet().stream().mapToInt(Integer::intValue).toArray(); }
  public boolean isOrdinal(int ordinal) { return byOrdinal.containsKey(ordinal); }
  public boolean isTag(String tag) { return byOrdinal.containsValue(tag); }

  public String getTag(int ordinal) { String t = byOrdinal.get(ordinal); return t == null ? String.valueOf(ordinal) : t; }

  public String getDisplayTag(int ordinal, Context cx)
  {
    String tag = getTag(ordinal);
    if (frozen == null) return javax.baja.naming.SlotPath.unescape(tag);
    return javax.baja.util.Lexicon.make(frozen.getModule().getModuleName(), cx).get(tag, tag);
  }

  public int tagToOrdinal(String tag)
  {
    for (Map.Entry<Integer, String> e : byOrdinal.entrySet()) if (e.getValue().equals(tag)) return e.getKey();
    throw new IllegalArgumentException("Invalid tag: " + tag);
  }

  public BEnum get(int ordinal) { return get(ordinal, true); }

  /** The member of this ordinal; a dynamic enum for an ordinal outside a frozen range when allowed. */
  public BEnum get(int ordinal, boolean allowDynamic)
  {
    if (frozen != null)
      for (BFrozenEnum e : BFrozenEnum.members(frozen.getTypeClass()).values) if (e.getOrdinal() == ordinal) return e;
    if (frozen == null || allowDynamic) return BDynamicEnum.make(ordinal, this);
    throw new IllegalArgumentException("Invalid ordinal " + ordinal + " for " + frozen);
  }

  public BEnum get(String tag) { return get(tagToOrdinal(tag), false); }

  public String encodeToString() throws IOException
  {
    if (frozen != null) return "{" + frozen + "}";
    StringBuilder s = new StringBuilder();
    for (Map.Entry<Integer, String> e : byOrdinal.entrySet()) s.append(s.length() > 0 ? "," : "").append(e.getValue()).append('=').append(e.getKey());
    return s.toString();
  }

  public BObject decodeFromString(String s) throws IOException
  {
    if (s.startsWith("{")) return make(Sys.getType(s.substring(1, s.length() - 1)));
    if (s.isEmpty()) return NULL;
    String[] parts = s.split(",");
    int[] o = new int[parts.length];
    String[] t = new String[parts.length];
    try
    {
      for (int i = 0; i < parts.length; ++i) { String[] kv = parts[i].split("="); t[i] = kv[0]; o[i] = Integer.parseInt(kv[1]); }
    }
    catch (RuntimeException e) { throw new IOException("Invalid enum range: " + s); }
    return make(o, t);
  }

  private final Type frozen;
  private final LinkedHashMap<Integer, String> byOrdinal = new LinkedHashMap<>();

  public static final Type TYPE = Sys.loadType(BEnumRange.class);
}
