// Stand-in for the host framework: a component that may only sit under the station's services (or directly in the station).
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public interface BIRestrictedComponent
{
  default void checkParentForRestrictedComponent(BComponent parent, Context cx) { checkParentForRestrictedComponent(parent, (BComponent)this); }

  /** Refuses any parent but the station's ServiceContainer and the station itself. */
  static void checkParentForRestrictedComponent(BComponent parent, BComponent child)
  {
    if (parent == null) return;
    if (parent instanceof javax.baja.sys.BStation || parent instanceof BServiceContainer) return;
    throw new IllegalArgumentException(child.getType() + " must be placed under the station's services, not " + parent.getType());
  }
}
