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
}
