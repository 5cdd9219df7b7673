// Stand-in for the host framework: a component made on demand for an object that is not a component; it names the ord of what it stands for.
package javax.baja.virtual;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVirtualComponent extends BComponent
{
  public BVirtualComponent(BOrd categorizableOrd) { this.categorizableOrd = categorizableOrd; }
  public BVirtualComponent() { this(BOrd.NULL); }

  public BOrd getCategorizableOrd() { return categorizableOrd; }
  private final BOrd categorizableOrd;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVirtualComponent.class);
}
