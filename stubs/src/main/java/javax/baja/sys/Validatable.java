// Stand-in for the host framework: a complex with proposed new values of some of its properties.
package javax.baja.sys;

import java.util.Map;

public interface Validatable
{
  BValue getExistingValue(String name);
  BValue getProposedValue(String name);
  default BValue getExistingValue(Property p) { return getExistingValue(p.getName()); }
  default BValue getProposedValue(Property p) { return getProposedValue(p.getName()); }

  /** The complex with the proposed values by property name. */
  static Validatable make(BComplex target, Map<String, BValue> proposed)
  {
    return new Validatable()
    {
      public BValue getExistingValue(String name) { return target.get(name); }
      public BValue getProposedValue(String name) { return proposed.get(name); }
    };
  }
}
