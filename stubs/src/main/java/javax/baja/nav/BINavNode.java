// Stand-in for the host framework: a node of the navigation tree.
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.BInterface;
import javax.baja.sys.Context;

public interface BINavNode extends BInterface
{
  String getNavName();
  BOrd getNavOrd();
  default String getNavDisplayName(Context cx) { return getNavName(); }
  default BINavNode getNavParent() { return null; }
  default boolean hasNavChildren() { return false; }
  default BINavNode getNavChild(String name) { return null; }
  default BINavNode[] getNavChildren() { return new BINavNode[0]; }
  default String getNavDescription(Context cx) { return null; }
  default javax.baja.sys.BIcon getNavIcon() { return javax.baja.sys.BIcon.NULL; }
}
