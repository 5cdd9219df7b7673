// Stand-in for the host framework: the margins of a pane.
package javax.baja.gx;

public final class BInsets
{
  public static final BInsets DEFAULT = new BInsets();
  private BInsets() {}
  public static BInsets make(double top, double right, double bottom, double left) { BInsets i = new BInsets(); i.top = top; i.right = right; i.bottom = bottom; i.left = left; return i; }
  public double top, right, bottom, left;

  public static BInsets make(double all) { return make(all, all, all, all); }
}
