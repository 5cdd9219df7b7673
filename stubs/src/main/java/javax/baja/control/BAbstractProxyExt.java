// Stand-in for the host framework: the extension of a control point that ties it to a source.
package javax.baja.control;

import javax.baja.sys.BComponent;

public abstract class BAbstractProxyExt extends BComponent
{
  /** The point this extension sits on. */
  public BControlPoint getParentPoint() { return getParent() instanceof BControlPoint ? (BControlPoint)getParent() : null; }

  /** Called by the point when its out was commanded to a new value. */
  public void pointWritten() {}
}
