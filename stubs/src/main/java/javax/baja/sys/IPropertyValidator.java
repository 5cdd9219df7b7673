// Stand-in for the host framework: checks a proposed change of properties before it is made.
package javax.baja.sys;

public interface IPropertyValidator
{
  void validateSet(Validatable validatable, Context cx);
}
