// Stand-in for the host framework: what fills and strokes paint with (a solid colour or a gradient of stops).
package javax.baja.gx;

public final class BBrush extends javax.baja.sys.BSimple
{
  public static final BBrush DEFAULT = make(BColor.black);

  public static BBrush make(BColor color) { return new BBrush(new Solid(color)); }
  public static BBrush make(Stop... stops) { return new BBrush(new Gradient(stops)); }

  private BBrush(Paint paint) { this.paint = paint; }

  public Paint getPaint() { return paint; }

  public interface Paint {}

  public static final class Solid implements Paint
  {
    Solid(BColor color) { this.color = color; }
    public BColor getColor() { return color; }
    private final BColor color;
  }

  public static final class Gradient implements Paint
  {
    Gradient(Stop[] stops) { this.stops = stops.clone(); }
    public Stop[] getStops() { return stops.clone(); }
    private final Stop[] stops;
  }

  public static final class Stop
  {
    public Stop(double offset, BColor color) { this.offset = offset; this.color = color; }
    public double getOffset() { return offset; }
    public BColor getColor() { return color; }
    private final double offset;
    private final BColor color;
  }

  private final Paint paint;

  // A value of a widget property (040): encoded as its solid colour.
  public String encodeToString() { return paint instanceof Solid ? ((Solid)paint).getColor().toString() : "gradient"; }
  /**
   * In this stub the text is ignored and this same brush is returned, unlike the framework's
   * brush, which decodes a new brush from the text.
   */
  public javax.baja.sys.BObject decodeFromString(String s) { return this; }
  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BBrush.class);
}
