// Stand-in for the host framework: a line geometry.
package javax.baja.gx;

public interface ILineGeom extends IGeom
{
  double x1();
  double y1();
  double x2();
  double y2();
}
