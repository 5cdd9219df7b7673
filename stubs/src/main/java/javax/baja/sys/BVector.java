// Stand-in for the host framework: a complex that holds a list of dynamic values.
package javax.baja.sys;

public class BVector extends BComponent
{
  public BVector() {}
}
