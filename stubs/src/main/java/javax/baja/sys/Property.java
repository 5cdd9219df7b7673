// Stand-in for the host framework: a slot that holds a value.
package javax.baja.sys;

public class Property extends Slot
{
  Property(int flags, BValue defaultValue, BFacets facets)
  {
    super(flags, facets);
    this.defaultValue = defaultValue;
  }

  public BValue getDefaultValue() { return defaultValue; }
  public Type getType() { return defaultValue == null ? null : defaultValue.getType(); }

  final BValue defaultValue;

  public String getDefaultDisplayName(Context cx)
  {
    if (declaringClass == null) return getName();
    return javax.baja.util.Lexicon.make(Sys.loadType(declaringClass).getModule().getModuleName(), cx).get(getName(), getName());
  }

  /** How the value is reached: 0 boolean, 2 int, 3 long, 4 float, 5 double, 6 string, 7 object. */
  public int getTypeAccess()
  {
    BValue v = defaultValue;
    return v instanceof BBoolean ? 0 : v instanceof BInteger ? 2 : v instanceof BLong ? 3 : v instanceof BFloat ? 4
      : v instanceof BDouble ? 5 : v instanceof BString ? 6 : 7;
  }
}
