// Stand-in for the host framework: a polygon of the points given.
package javax.baja.gx;

public class PolygonGeom implements IPolygonGeom
{
  public PolygonGeom(double[] x, double[] y, int size) { this.x = x; this.y = y; this.size = size; }

  public int size() { return size; }
  public double x(int i) { return x[i]; }
  public double y(int i) { return y[i]; }
  public int getGeomCase() { return 4; }

  public IRectGeom bounds()
  {
    double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
    for (int i = 0; i < size; ++i) { x0 = Math.min(x0, x[i]); y0 = Math.min(y0, y[i]); x1 = Math.max(x1, x[i]); y1 = Math.max(y1, y[i]); }
    return new RectGeom(x0, y0, x1 - x0, y1 - y0);
  }

  private final double[] x, y;
  private final int size;
}
