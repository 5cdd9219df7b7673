// Stand-in for the host framework: an enum whose range is fixed by its class: each public static
// final instance field is one member, its name the tag.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }
  public BEnumRange getRange() { return BEnumRange.make(getType()); }
  public String getTag() { return members(getClass()).tagOf(this); }

  public String encodeToString() { return getTag(); }
  public BObject decodeFromString(String s) { return getRange().get(s); }
  public boolean equals(Object o) { return o == this; }
  public int hashCode() { return ordinal; }

  static Members members(Class<?> cls)
  {
    Members m = MEMBERS.get(cls);
    if (m != null) return m;
    m = new Members();
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || f.getType() != cls || f.getName().equals("DEFAULT")) continue;
      try { f.setAccessible(true); BFrozenEnum e = (BFrozenEnum)f.get(null); if (e != null) { m.tags.add(f.getName()); m.values.add(e); } }
      catch (IllegalAccessException ex) { throw new IllegalStateException(ex); }
    }
    MEMBERS.put(cls, m);
    return m;
  }

  static final class Members
  {
    String tagOf(BFrozenEnum e) { int i = values.indexOf(e); return i < 0 ? String.valueOf(e.ordinal) : tags.get(i); }
    final List<String> tags = new ArrayList<>();
    final List<BFrozenEnum> values = new ArrayList<>();
  }

  private static final java.util.Map<Class<?>, Members> MEMBERS = new java.util.concurrent.ConcurrentHashMap<>();
  private final int ordinal;
}
