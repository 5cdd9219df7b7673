// Stand-in for the host framework: the four margins of a box.
package javax.baja.gx;

public class Insets
{
  public Insets(double top, double right, double bottom, double left) { this.top = top; this.right = right; this.bottom = bottom; this.left = left; }
  public final double top, right, bottom, left;
}
