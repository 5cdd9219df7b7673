// Stand-in for the host framework: an object that can be the value of a property.
package javax.baja.sys;

public abstract class BValue extends BObject
{
  public abstract BValue newCopy(boolean exact);
  public BValue newCopy() { return newCopy(false); }
}
