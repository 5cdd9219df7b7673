// Stand-in for the host framework: an ellipse in its bounding box geometry.
package javax.baja.gx;

public interface IEllipseGeom extends IGeom
{
  double x();
  double y();
  double width();
  double height();
}
