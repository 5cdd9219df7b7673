// Stand-in for the host framework: the border style of a pane.
package javax.baja.ui;

public final class BBorder
{
  public static final BBorder inset = new BBorder();
  private BBorder() {}
  public static final BBorder solid = new BBorder();
  public static final BBorder none = new BBorder();
}
