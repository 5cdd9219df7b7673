// Stand-in for the host framework: a change of the navigation tree.
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.Context;

public class NavEvent
{
  public static final int ADDED = 1, REMOVED = 2, REPLACED = 3;

  public static NavEvent makeAdded(BOrd parent, String name, Context cx) { return new NavEvent(ADDED, parent, name); }
  public static NavEvent makeRemoved(BOrd parent, String name, Context cx) { return new NavEvent(REMOVED, parent, name); }
  public static NavEvent makeReplaced(BINavNode parent, String name, Context cx) { return new NavEvent(REPLACED, parent == null ? null : parent.getNavOrd(), name); }

  private NavEvent(int id, BOrd parent, String name) { this.id = id; this.parent = parent; this.name = name; }

  public int getId() { return id; }
  public BOrd getParentOrd() { return parent; }
  public String getChildName() { return name; }

  private final int id;
  private final BOrd parent;
  private final String name;
}
