// Stand-in for the host framework: a list of transforms (translate, scale, rotate, skew; angles in degrees), applied in turn.
package javax.baja.gx;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public final class BTransform
{
  public static BTransform make(Transform... t)
  {
    AffineTransform a = new AffineTransform();
    for (Transform x : t) x.apply(a);
    return new BTransform(t.clone(), a);
  }

  private BTransform(Transform[] t, AffineTransform a) { this.transforms = t; this.affine = a; }

  public Transform[] getTransforms() { return transforms.clone(); }

  /** The transform that undoes this one (as one matrix: it lists no transforms). */
  public BTransform getInverse()
  {
    try { return new BTransform(new Transform[0], affine.createInverse()); }
    catch (NoninvertibleTransformException e) { throw new IllegalStateException(e); }
  }

  /** The point moved by this transform, into result (or a new point when result is null). */
  public Point transform(Point p, Point result)
  {
    Point2D d = affine.transform(new Point2D.Double(p.x, p.y), null);
    if (result == null) return new Point(d.getX(), d.getY());
    result.x = d.getX();
    result.y = d.getY();
    return result;
  }

  public abstract static class Transform
  {
    public abstract int getTransformCase();
    abstract void apply(AffineTransform a);
  }

  public static final class Translate extends Transform
  {
    public Translate(double x, double y) { this.x = x; this.y = y; }
    public double getX() { return x; }
    public double getY() { return y; }
    public int getTransformCase() { return 1; }
    void apply(AffineTransform a) { a.translate(x, y); }
    private final double x, y;
  }

  public static final class Scale extends Transform
  {
    public Scale(double x, double y) { this.x = x; this.y = y; }
    public double getX() { return x; }
    public double getY() { return y; }
    public int getTransformCase() { return 2; }
    void apply(AffineTransform a) { a.scale(x, y); }
    private final double x, y;
  }

  public static final class Rotate extends Transform
  {
    public Rotate(double angle) { this.angle = angle; }
    public double getAngle() { return angle; }
    public int getTransformCase() { return 3; }
    void apply(AffineTransform a) { a.rotate(Math.toRadians(angle)); }
    private final double angle;
  }

  public static final class SkewX extends Transform
  {
    public SkewX(double angle) { this.angle = angle; }
    public double getAngle() { return angle; }
    public int getTransformCase() { return 4; }
    void apply(AffineTransform a) { a.shear(Math.tan(Math.toRadians(angle)), 0); }
    private final double angle;
  }

  public static final class SkewY extends Transform
  {
    public SkewY(double angle) { this.angle = angle; }
    public double getAngle() { return angle; }
    public int getTransformCase() { return 5; }
    void apply(AffineTransform a) { a.shear(0, Math.tan(Math.toRadians(angle))); }
    private final double angle;
  }

  private final Transform[] transforms;
  private final AffineTransform affine;
}
