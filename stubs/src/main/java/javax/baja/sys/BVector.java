// Stand-in for the host framework: a list of values held as dynamic properties.
package javax.baja.sys;

public class BVector extends BComponent
{
  public BVector() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVector.class);
}
