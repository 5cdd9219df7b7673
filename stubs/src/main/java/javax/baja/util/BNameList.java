// Stand-in for the host framework: an ordered list of names (encoded separated by ";").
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

  public String[] getNames() { return names.clone(); }
  public String encodeToString() { return String.join(";", names); }
  public BObject decodeFromString(String s) { return s.isEmpty() ? NULL : make(s.split(";")); }

  private BNameList(String[] names) { this.names = names; }
  private final String[] names;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNameList.class);
}
