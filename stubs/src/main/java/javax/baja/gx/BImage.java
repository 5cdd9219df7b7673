// Stand-in for the host framework: an image, known by the ord of its file.
package javax.baja.gx;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;

public final class BImage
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
}
