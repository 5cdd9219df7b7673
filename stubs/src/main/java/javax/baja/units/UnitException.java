// Stand-in for the host framework: a unit that the unit database does not hold.
package javax.baja.units;

public class UnitException extends RuntimeException
{
  public UnitException(String msg) { super(msg); }
}
