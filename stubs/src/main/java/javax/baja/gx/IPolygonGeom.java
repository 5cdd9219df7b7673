// Stand-in for the host framework: a polygon geometry (its points in order).
package javax.baja.gx;

public interface IPolygonGeom extends IGeom
{
  int size();
  double x(int i);
  double y(int i);
}
