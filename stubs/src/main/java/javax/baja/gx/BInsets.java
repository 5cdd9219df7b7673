// Stand-in for the host framework: the margins of a pane.
package javax.baja.gx;

public final class BInsets
{
  public static final BInsets DEFAULT = new BInsets();
  private BInsets() {}
}
