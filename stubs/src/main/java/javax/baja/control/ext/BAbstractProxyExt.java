// Stand-in for the host framework: the extension of a point that ties it to where its value comes from.
package javax.baja.control.ext;

import javax.baja.sys.BComponent;

public abstract class BAbstractProxyExt extends BComponent
{

  /** The point this extension sits on. */
  public javax.baja.control.BControlPoint getParentPoint() { return getParent() instanceof javax.baja.control.BControlPoint ? (javax.baja.control.BControlPoint)getParent() : null; }

  /** The facets of the point this extension sits on. */
  public javax.baja.sys.BFacets getPointFacets() { return getParentPoint() == null ? javax.baja.sys.BFacets.NULL : getParentPoint().getFacets(); }
}
