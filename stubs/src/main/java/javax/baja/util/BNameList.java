// Stand-in for the host framework: an ordered list of names, encoded as the names joined by ';'.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BNameList extends BSimple
{
  public static final BNameList NULL = new BNameList(new String[0]);
  public static final BNameList DEFAULT = NULL;

  public static BNameList make(String[] names) { return names == null || names.length == 0 ? NULL : new BNameList(names.clone()); }

  private BNameList(String[] names) { this.names = names; }

  public String[] getNames() { return names.clone(); }

  public String encodeToString() { return String.join(";", names); }
  public BObject decodeFromString(String s) { return s.isEmpty() ? NULL : make(s.split(";", -1)); }
  public boolean equals(Object o) { return o instanceof BNameList && java.util.Arrays.equals(names, ((BNameList)o).names); }
  public int hashCode() { return java.util.Arrays.hashCode(names); }

  private final String[] names;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNameList.class);
}
