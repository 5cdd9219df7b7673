// Stand-in for the host framework: the point table of a point manager: the control points of its container.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;

public class PointModel extends MgrModel
{
  public PointModel(BAbstractManager manager) { super(manager); }

  protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name() }; }

  public javax.baja.sys.Type[] getIncludeTypes() { return new javax.baja.sys.Type[] { javax.baja.control.BControlPoint.TYPE }; }
}
