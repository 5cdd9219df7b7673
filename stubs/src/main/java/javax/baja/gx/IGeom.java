// Stand-in for the host framework: a geometry; its case is 1 line, 2 rectangle, 3 ellipse, 4 polygon, 5 path.
package javax.baja.gx;

public interface IGeom
{
  IRectGeom bounds();
  int getGeomCase();
}
