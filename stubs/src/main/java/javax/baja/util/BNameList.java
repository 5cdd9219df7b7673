// Stand-in for the host framework: a list of names, encoded as the names joined by ';'.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BNameList extends BSimple
{
  public static final BNameList DEFAULT = new BNameList(new String[0]);

  public static BNameList make(String[] names) { return new BNameList(names.clone()); }

  private BNameList(String[] names) { this.names = names; }

  public String[] getNames() { return names.clone(); }

  public String encodeToString() { return String.join(";", names); }
  public BObject decodeFromString(String s) { return s.isEmpty() ? DEFAULT : make(s.split(";", -1)); }
  public boolean equals(Object o) { return o instanceof BNameList && java.util.Arrays.equals(names, ((BNameList)o).names); }
  public int hashCode() { return java.util.Arrays.hashCode(names); }

  private final String[] names;
}
