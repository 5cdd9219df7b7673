// Stand-in for the host framework: what an ord resolved to, with the target it was resolved from.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class OrdTarget implements Context
{
  public OrdTarget(OrdTarget base, BObject object) { this(base, object, base == null ? null : base.cx); }

  public OrdTarget(OrdTarget base, BObject object, Context cx)
  {
    this.base = base; this.object = object; this.cx = cx;
  }

  public static OrdTarget unresolved(Context cx) { return new OrdTarget(null, null, cx); }

  public BObject get() { return object; }
  public OrdTarget getBase() { return base; }
  public Context getContext() { return cx; }
  public BOrd getOrd() { return ord; }
  public BFacets getFacets() { return BFacets.NULL; }

  /** The object when it is a component, else the nearest component of the bases. */
  public BComponent getComponent()
  {
    for (OrdTarget t = this; t != null; t = t.base) if (t.object instanceof BComponent) return (BComponent)t.object;
    return null;
  }

  public String toString() { return String.valueOf(object); }

  final OrdTarget base;
  final BObject object;
  final Context cx;
  BOrd ord;

  public String getLanguage() { return cx == null ? null : cx.getLanguage(); }
  public BObject getFacet(String name) { return cx == null ? null : cx.getFacet(name); }
  public javax.baja.user.BUser getUser() { return cx == null ? null : cx.getUser(); }

  /** The same target, seen with the given facets. */
  public static OrdTarget makeWithFacets(OrdTarget target, BFacets facets)
  {
    OrdTarget t = new OrdTarget(target.base, target.object, target.cx) { public BFacets getFacets() { return facets; } };
    t.ord = target.ord;
    return t;
  }

  /** A target with no base, seen in the context. */
  public OrdTarget(Context cx, BObject object) { this(null, object, cx); }
}
