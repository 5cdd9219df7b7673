// Stand-in for the host framework: a type that a manager can make new instances of.
package javax.baja.workbench.mgr;

import javax.baja.gx.BImage;
import javax.baja.sys.BComponent;

public abstract class MgrTypeInfo
{
  public abstract String getDisplayName();
  public abstract BImage getIcon();
  public abstract BComponent newInstance() throws Exception;
  public abstract boolean isMatchable(BComponent db);
  public String toString() { return getDisplayName(); }
}
