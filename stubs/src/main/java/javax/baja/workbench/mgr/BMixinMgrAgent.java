// Stand-in for the host framework: an agent on a mixin that shows it in a manager's table.
package javax.baja.workbench.mgr;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BMixinMgrAgent
{
  Type TYPE = Sys.loadType(BMixinMgrAgent.class);
}
