// Stand-in for the host framework: a type that a manager can make new instances of.
package javax.baja.workbench.mgr;

import javax.baja.gx.BImage;
import javax.baja.sys.BComponent;

public abstract class MgrTypeInfo
{
  public abstract String getDisplayName();
  public abstract BImage getIcon();
  public abstract BComponent newInstance() throws Exception;
  public abstract boolean isMatchable(BComponent db);
  public String toString() { return getDisplayName(); }

  /** The type as a manager offers it: made new by its type, matching components of the type. */
  public static MgrTypeInfo make(javax.baja.sys.Type type)
  {
    return new MgrTypeInfo()
    {
      public String getDisplayName() { return type.getDisplayName(null); }
      public BImage getIcon() { return null; }
      public BComponent newInstance() throws Exception { return (BComponent)type.getInstance(); }
      public boolean isMatchable(BComponent db) { return db.getType().is(type); }
    };
  }

  /** The type of the prototype; new instances are copies of it. */
  public static MgrTypeInfo make(BComponent prototype)
  {
    MgrTypeInfo t = make(prototype.getType());
    return new MgrTypeInfo()
    {
      public String getDisplayName() { return t.getDisplayName(); }
      public BImage getIcon() { return null; }
      public BComponent newInstance() throws Exception { return (BComponent)prototype.newCopy(); }
      public boolean isMatchable(BComponent db) { return t.isMatchable(db); }
    };
  }
  // Added for the EDE managers (006).
  public static MgrTypeInfo[] makeArray(javax.baja.sys.Type type) { return new MgrTypeInfo[] { make(type) }; }
  public static MgrTypeInfo[] makeArray(javax.baja.registry.TypeInfo[] types)
  {
    MgrTypeInfo[] a = new MgrTypeInfo[types.length];
    for (int i = 0; i < types.length; i++) a[i] = make(types[i]);
    return a;
  }
  /** The type of the type info. */
  public static MgrTypeInfo make(javax.baja.registry.TypeInfo t) { return make(t.getType()); }
}
