// Stand-in for the host framework: a rectangle geometry.
package javax.baja.gx;

public interface IRectGeom extends IGeom
{
  double x();
  double y();
  double width();
  double height();
}
