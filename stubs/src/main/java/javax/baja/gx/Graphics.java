// Stand-in for the host framework: what draws (brush, font, transform, clip, strokes, fills, text, images, push and pop).
package javax.baja.gx;

public interface Graphics
{
  void setBrush(BBrush brush);
  void setBrush(BColor color);
  void setFont(BFont font);
  void transform(BTransform transform);
  void clip(double x, double y, double width, double height);
  void strokeLine(double x1, double y1, double x2, double y2);
  void fillRect(double x, double y, double w, double h);
  void strokeRect(double x, double y, double w, double h);
  void drawString(String s, double x, double y);
  void drawImage(BImage image, double x, double y);
  void push();
  void pop();

  default void translate(double x, double y) { transform(BTransform.make(new BTransform.Translate(x, y))); }
  default void fill(IGeom geom) { IRectGeom b = geom.bounds(); fillRect(b.x(), b.y(), b.width(), b.height()); }
  default void dispose() {}
}
