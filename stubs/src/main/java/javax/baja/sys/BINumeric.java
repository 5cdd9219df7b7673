// Stand-in for the host framework: an object with a numeric value.
package javax.baja.sys;

public interface BINumeric extends BInterface
{
  double getNumeric();
}
