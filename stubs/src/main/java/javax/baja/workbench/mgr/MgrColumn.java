// Stand-in for the host framework: a column of a manager's table, and the text it shows for a row.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public abstract class MgrColumn
{
  protected MgrColumn(String name, int flags) { this.name = name; this.flags = flags; }

  public String getName() { return name; }
  public int getFlags() { return flags; }

  /** The text of the column for a row (a component or a discovery). */
  public String toDisplayString(Object row) { Object v = get(row); return v == null ? "" : v.toString(); }

  public static class Name extends MgrColumn
  {
    public Name() { super("name", 0); }
    public String toDisplayString(Object row) { return row instanceof BComplex ? ((BComplex)row).getName() : String.valueOf(row); }
  }

  public static class Path extends MgrColumn
  {
    public Path(int flags) { super("path", flags); }
    public String toDisplayString(Object row) { return row instanceof BComplex && ((BComplex)row).getSlotPath() != null ? ((BComplex)row).getSlotPath().getBody() : ""; }
  }

  public static class Type extends MgrColumn
  {
    public Type(int flags) { super("type", flags); }
    public Type() { this(0); }
    public String toDisplayString(Object row) { return row instanceof BComponent ? ((BComponent)row).getType().getDisplayName(null) : ""; }
  }

  public static class Prop extends MgrColumn
  {
    public Prop(javax.baja.sys.Property prop, int flags) { super(prop.getName(), flags); this.prop = prop; }
    public Prop(String displayName, javax.baja.sys.Property prop, int flags) { this(prop, flags); }
    public javax.baja.sys.Property getProperty() { return prop; }
    public String toDisplayString(Object row)
    {
      BValue v = row instanceof BComplex ? ((BComplex)row).get(prop.getName()) : null;
      return v == null ? "" : v.toString(null);
    }
    private final javax.baja.sys.Property prop;
    public Prop(javax.baja.sys.Property prop) { this(prop, 0); }
  }

  private final String name;
  private final int flags;

  /** A property reached through a path of properties from the row, e.g. connection/hostName. */
  public static class PropPath extends MgrColumn
  {
    public PropPath(javax.baja.sys.Property[] path, int flags) { super(path[path.length - 1].getName(), flags); this.path = path; }
    public PropPath(javax.baja.sys.Property[] path) { this(path, 0); }
    public String toDisplayString(Object row)
    {
      Object v = row;
      for (javax.baja.sys.Property p : path) v = v instanceof BComplex ? ((BComplex)v).get(p.getName()) : null;
      return v == null ? "" : ((BValue)v).toString(null);
    }
    private final javax.baja.sys.Property[] path;
  }

  /** The row's own text (e.g. a point's out value) under the given name. */
  public static class ToString extends MgrColumn
  {
    public ToString(String name, int flags) { super(name, flags); }
    public String toDisplayString(Object row) { return String.valueOf(row); }
  }

  /** The value of the column for a row; its text unless the column reads a value. */
  public Object get(Object row) { return toDisplayString(row); }
  public BAbstractManager getManager() { return manager; }
  BAbstractManager manager;
}
