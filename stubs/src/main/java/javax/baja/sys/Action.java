// Stand-in for the host framework: a slot that runs a doXxx method of its component.
package javax.baja.sys;

public class Action extends Slot
{
  Action(int flags, BValue parameterDefault, Type returnType, BFacets facets)
  {
    super(flags, facets);
    this.parameterDefault = parameterDefault;
    this.returnType = returnType;
  }

  public BValue getParameterDefault() { return parameterDefault; }
  public Type getParameterType() { return parameterDefault == null ? null : parameterDefault.getType(); }
  public Type getReturnType() { return returnType; }

  final BValue parameterDefault;
  final Type returnType;
}
