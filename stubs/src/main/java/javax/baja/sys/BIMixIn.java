// Stand-in for the host framework: a value added to a component (as one slot) to extend it.
package javax.baja.sys;

public interface BIMixIn extends BInterface
{
  Type TYPE = Sys.loadType(BIMixIn.class);
}
