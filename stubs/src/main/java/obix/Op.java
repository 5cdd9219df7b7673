// Stand-in for the oBIX toolkit: an operation object.
package obix;

public class Op extends Obj
{
  public String getElement() { return "op"; }
  /** The href resolved against the parent's href. */
  public Uri getNormalizedHref()
  {
    Obj p = getParent();
    if (href == null || p == null || p.getHref() == null) return href;
    return p.getHref().resolve(href);
  }
}
