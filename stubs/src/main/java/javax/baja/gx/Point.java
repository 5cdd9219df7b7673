// Stand-in for the host framework: a point.
package javax.baja.gx;

public class Point
{
  public Point(double x, double y) { this.x = x; this.y = y; }
  public String toString() { return x + "," + y; }
  public double x, y;
}
