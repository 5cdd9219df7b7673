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
}
