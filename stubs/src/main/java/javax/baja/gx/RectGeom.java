// Stand-in for the host framework: a rectangle geometry that can be moved and resized.
package javax.baja.gx;

public class RectGeom implements IRectGeom
{
  public RectGeom(double x, double y, double width, double height) { set(x, y, width, height); }

  public void set(double x, double y, double width, double height) { this.x = x; this.y = y; this.width = width; this.height = height; }

  public double x() { return x; }
  public double y() { return y; }
  public double width() { return width; }
  public double height() { return height; }
  public IRectGeom bounds() { return this; }
  public int getGeomCase() { return 2; }

  public double x, y, width, height;
}
