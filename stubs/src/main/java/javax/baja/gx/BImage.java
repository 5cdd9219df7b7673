// Stand-in for the host framework: an image, known by the ord of its file.
package javax.baja.gx;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;

public final class BImage extends javax.baja.sys.BSimple
{
  public static BImage make(String ord) { return new BImage(BOrd.make(ord)); }
  public static BImage make(BIcon icon) { return new BImage(icon.getImageOrd()); }

  private BImage(BOrd ord) { this.ord = ord; }

  public BOrd getOrd() { return ord; }
  public String toString() { return ord.toString(); }

  private final BOrd ord;

  /** The size and ARGB pixels (row by row) of the image file the ord names, read once. */
  public double getWidth() { return image().getWidth(); }
  public double getHeight() { return image().getHeight(); }
  public int[] getPixels() { java.awt.image.BufferedImage i = image(); return i.getRGB(0, 0, i.getWidth(), i.getHeight(), null, 0, i.getWidth()); }

  private java.awt.image.BufferedImage image()
  {
    if (image != null) return image;
    try (java.io.InputStream in = ((javax.baja.file.BIFile)ord.resolve().get()).getInputStream())
    {
      image = javax.imageio.ImageIO.read(in);
      if (image == null) throw new java.io.IOException("Not an image: " + ord);
      return image;
    }
    catch (java.io.IOException e) { throw new javax.baja.sys.BajaRuntimeException(e); }
  }
  private java.awt.image.BufferedImage image;

  /** A blank image of that size to draw on. */
  public static BImage make(double width, double height)
  {
    BImage i = new BImage(BOrd.NULL);
    i.image = new java.awt.image.BufferedImage(Math.max(1, (int)width), Math.max(1, (int)height), java.awt.image.BufferedImage.TYPE_INT_ARGB);
    return i;
  }

  /** Draws on the pixels of this image. */
  public Graphics getGraphics() { return new AwtGraphics(image().createGraphics()); }
  public void dispose() { image = null; }

  private static final class AwtGraphics implements Graphics
  {
    AwtGraphics(java.awt.Graphics2D g) { this.g = g; }
    public void setBrush(BBrush brush) { if (brush.getPaint() instanceof BBrush.Solid) setBrush(((BBrush.Solid)brush.getPaint()).getColor()); }
    public void setBrush(BColor c) { g.setColor(new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue())); }
    public void setFont(BFont font) {}
    public void transform(BTransform transform) {}
    public void translate(double x, double y) { g.translate(x, y); }
    public void clip(double x, double y, double w, double h) { g.clipRect((int)x, (int)y, (int)w, (int)h); }
    public void strokeLine(double x1, double y1, double x2, double y2) { g.drawLine((int)x1, (int)y1, (int)x2, (int)y2); }
    public void fillRect(double x, double y, double w, double h) { g.fillRect((int)x, (int)y, (int)w, (int)h); }
    public void strokeRect(double x, double y, double w, double h) { g.drawRect((int)x, (int)y, (int)w, (int)h); }
    public void drawString(String s, double x, double y) { g.drawString(s, (float)x, (float)y); }
    public void drawImage(BImage image, double x, double y) { g.drawImage(image.image(), (int)x, (int)y, null); }
    public void push() {}
    public void pop() {}
    public void dispose() { g.dispose(); }
    private final java.awt.Graphics2D g;
  }

  /** The ords of the image (one: its file). */
  public javax.baja.naming.BOrdList getOrdList() { return javax.baja.naming.BOrdList.make(new BOrd[] { ord }); }
  /** Reads the image file now, so that its size is known; fails when the file is no image. */
  public void syncDimensions() { image(); }

  /** An image is a simple value: it encodes as the ord of its file. */
  public String encodeToString() { return ord.toString(); }
  public javax.baja.sys.BObject decodeFromString(String s) { return make(s); }
  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BImage.class);
}
