// Stand-in for the host framework: the root class of host objects.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject implements BIObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public boolean isComponent() { return this instanceof BComponent; }
  public BComponent asComponent() { return (BComponent)this; }
  public boolean isSimple() { return this instanceof BSimple; }
  public BSimple asSimple() { return (BSimple)this; }
  public boolean isComplex() { return this instanceof BComplex; }
  public BComplex asComplex() { return (BComplex)this; }
  public BValue asValue() { return (BValue)this; }

  /** The agents (views, editors) registered on this object's type. */
  public AgentList getAgents(Context cx) { return Sys.getRegistry().getAgents(getType().getTypeInfo()); }
  public AgentList getAgents() { return getAgents(null); }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  public boolean equivalent(Object o) { return equals(o); }

  public String toString(Context cx) { return toString(); }

  public static final Type TYPE = Sys.loadType(BObject.class);
  public boolean isNull() { return false; }

  /** This object as the class, which it must be. */
  public <T> T as(Class<T> cls) { return cls.cast(this); }

  public BObject asObject() { return this; }
}
