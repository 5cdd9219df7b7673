// Stand-in for the host framework: an action held as a dynamic value of a component; the host
// runs invoke(target, arg) with the component it sits on.
package javax.baja.sys;

public abstract class BAction extends BStruct
{
  public abstract BValue invoke(BComponent target, BValue arg);
  public Type getParameterType() { return null; }
  public BValue getParameterDefault() { return null; }
  public Type getReturnType() { return null; }
  public BFacets getFacets() { return BFacets.NULL; }
  public BComponent getParentComponent() { return getParent() == null ? null : getParent().getComponentOwner(); }
}
