/*
 * Tests PDF export in three ways: a BPdfExporter subclass exporting a station component through
 * ExportOp, PdfGraphics drawing on a 200 by 100 point page, and the clip bounds after a transform.
 * The file is read as ISO-8859-1 text, where each char is one byte, so string offsets match the
 * cross-reference offsets and stream lengths. streams() inflates each stream in file order for the
 * drawing checks.
 */
package javax.baja.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.pdf.gx.PdfDocument;
import com.tridium.pdf.gx.PdfGraphics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.baja.file.ExportOp;
import javax.baja.gx.BImage;
import javax.baja.gx.BTransform;
import javax.baja.gx.IEllipseGeom;
import javax.baja.gx.IPathGeom;
import javax.baja.gx.IRectGeom;
import javax.baja.gx.RectGeom;
import javax.baja.gx.BSize;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export to PDF: the exporter, the gx drawing on a page and the file written. */
class PdfExportTest
{
  /** An exporter that writes the name of the component it exports on one page. */
  public static class NameExporter extends BPdfExporter
  {
    public void export(PdfOp op) throws Exception
    {
      PdfGraphics g = op.getDocument().newPage();
      // The suffix holds parentheses and a backslash, which the content stream has to escape.
      g.drawString(((BComponent)op.get()).getName() + " (a\\b)", 72, 72);
      // Closing the document is the step that writes the bytes to the export's output stream.
      op.getDocument().close();
    }
  }

  static String pdf(ByteArrayOutputStream out) { return out.toString(StandardCharsets.ISO_8859_1); }

  /** The inflated content of each stream of the file, in order. */
  static List<String> streams(String pdf) throws Exception
  {
    List<String> l = new ArrayList<>();
    // Group 1 is the declared byte length and group 2 is the rest of the dictionary, which is
    // checked for the Flate filter; the stream data starts right after the match.
    Matcher m = Pattern.compile("/Length (\\d+)([^>]*)>>\nstream\n").matcher(pdf);
    while (m.find())
    {
      byte[] b = pdf.substring(m.end(), m.end() + Integer.parseInt(m.group(1))).getBytes(StandardCharsets.ISO_8859_1);
      if (m.group(2).contains("FlateDecode")) b = new InflaterInputStream(new java.io.ByteArrayInputStream(b)).readAllBytes();
      l.add(new String(b, StandardCharsets.ISO_8859_1));
    }
    return l;
  }

  @Test
  void exportStationComponentToPdf() throws Exception
  {
    com.tridium.jetty.TestStation.get();
    BComponent services = (BComponent)BOrd.make("slot:/Services").get(Sys.getStation());
    NameExporter x = new NameExporter();
    x.setPageSize(BSize.make(8.5, 11));
    assertEquals("file:PdfFile", x.getFileType().toString());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    x.export(ExportOp.make(BOrd.make("slot:/Services").resolve(Sys.getStation()), out));
    String pdf = pdf(out);

    assertTrue(pdf.startsWith("%PDF-1.4\n") && pdf.endsWith("%%EOF\n"));
    // 8.5 by 11 inches at 72 points an inch gives 612 by 792.
    assertTrue(pdf.contains("/MediaBox [0 0 612.0 792.0]"));
    assertTrue(pdf.contains("/BaseFont /Helvetica /Encoding /WinAnsiEncoding"));
    // the cross-reference table points at each object
    int xref = Integer.parseInt(pdf.replaceAll("(?s).*startxref\n(\\d+)\n%%EOF\n", "$1"));
    assertTrue(pdf.startsWith("xref\n", xref));
    Matcher e = Pattern.compile("(\\d{10}) 00000 n ").matcher(pdf.substring(xref));
    // The k-th in-use entry is compared with object k, so this check expects objects 1 up to the
    // last to be written with no gaps in their ids.
    for (int id = 1; e.find(); ++id) assertTrue(pdf.startsWith(id + " 0 obj\n", Integer.parseInt(e.group(1))), "object " + id);
    // The text sits at y 792 - 72 = 720, and the parentheses and backslash of the name each appear
    // with a backslash in front.
    assertTrue(streams(pdf).get(0).contains("BT /Helvetica 12.0 Tf 72.0 720.0 Td (" + services.getName() + " \\(a\\\\b\\)) Tj ET"));
  }

  static IEllipseGeom ellipse(double x, double y, double w, double h)
  {
    return new IEllipseGeom()
    {
      public double x() { return x; }
      public double y() { return y; }
      public double width() { return w; }
      public double height() { return h; }
      public IRectGeom bounds() { return new RectGeom(x, y, w, h); }
      public int getGeomCase() { return 3; }
    };
  }

  /**
   * JUnit supplies a fresh temporary directory, where the PNG for the image is written.
   */
  @TempDir Path dir;

  @Test
  void drawingOnAPage() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfDocument doc = new PdfDocument(out, new javax.baja.gx.Size(200, 100));
    PdfGraphics g = doc.newPage();
    g.fillRect(10, 20, 30, 40);
    g.stroke(ellipse(0, 0, 100, 50));
    g.stroke((IPathGeom)new IPathGeom()
    {
      public Segment[] getSegments() { return new Segment[] { new Segment('M', 1, 2), new Segment('L', 3, 4), new Segment('Z') }; }
      public IRectGeom bounds() { return new RectGeom(1, 2, 2, 2); }
      public int getGeomCase() { return 5; }
    });
    // Only pixel (0, 0) is opaque red; every other pixel stays zero ARGB and so is fully
    // transparent.
    BufferedImage img = new BufferedImage(10, 2, BufferedImage.TYPE_INT_ARGB);
    img.setRGB(0, 0, 0xffff0000);
    File png = dir.resolve("i.png").toFile();
    ImageIO.write(img, "png", png);
    g.drawImage(BImage.make("file:" + png), 5, 5);
    g.transform(BTransform.make(new BTransform.Scale(2, 2)));
    g.strokeLine(0, 0, 1, 1);
    doc.close();

    String pdf = pdf(out);
    String content = streams(pdf).get(0);
    // y is flipped against the page height: a rectangle's corner is its lower left
    assertTrue(content.contains("10.0 40.0 30.0 40.0 re\nB\n"));
    // an ellipse is two curves only, with no bounding rectangle
    assertTrue(content.contains("0.0 75.0 m\n25.0 100.0 75.0 100.0 100.0 75.0 c\n75.0 50.0 25.0 50.0 0.0 75.0 c\nh S\n"));
    assertEquals(1, content.split(" re\n", -1).length - 1);
    // With y flipped against 100, (1, 2) becomes 1 98 and (3, 4) becomes 3 96. The h from 'Z' is
    // followed by a further h and S from the stroke.
    assertTrue(content.contains("1.0 98.0 m\n3.0 96.0 l\nh\nh S\n"));
    // The image at (5, 5) with height 2 is placed at y 100 - 5 - 2 = 93, then scaled to its 10 by
    // 2 pixel size before /Im1 is drawn.
    assertTrue(content.contains("1 0 0 1 5.0 93.0 cm\n10 0 0 2 0 0 cm\n/Im1 Do"));
    // after a scale, y is flipped against the inverse transform of the page height (100 / 2)
    assertTrue(content.contains("0.0 50.0 m\n1.0 49.0 l\nS\n"));
    // the image: 10x2 RGB samples, and a mask whose rows start on a new byte (transparent pixels set)
    assertTrue(pdf.contains("/Subtype /Image /Width 10 /Height 2 /ColorSpace /DeviceRGB /BitsPerComponent 8 /Mask "));
    assertTrue(pdf.contains("/Width 10 /Height 2 /ImageMask true"));
    List<String> s = streams(pdf);
    // The colour data of 10 by 2 pixels at three samples each is 60 bytes, and it begins with the
    // red sample 0xff of the opaque pixel.
    assertEquals(60 + 1, s.get(1).length());
    assertEquals((char)0xff, s.get(1).charAt(0));
    byte[] mask = s.get(2).getBytes(StandardCharsets.ISO_8859_1);
    // At one bit per pixel, with each row starting on a new byte, row one is a 0 then nine 1s,
    // giving 0x7f and 0xc0. The fully transparent row two gives 0xff and 0xc0.
    assertArrayEquals(new byte[] { 0x7f, (byte)0xc0, (byte)0xff, (byte)0xc0 }, mask);
  }

  @Test
  void clipBoundsFollowTranslateAndScale() throws Exception
  {
    PdfGraphics g = new PdfDocument(new ByteArrayOutputStream(), new javax.baja.gx.Size(200, 100)).newPage();
    g.translate(10, 20);
    g.transform(BTransform.make(new BTransform.Scale(2, 2)));
    IRectGeom c = g.getClipBounds();
    // The 200 by 100 page is mapped back through translate (10, 20) and then scale 2, so its
    // corner becomes ((0 - 10) / 2, (0 - 20) / 2) = (-5, -10) and its size 100 by 50.
    assertArrayEquals(new double[] { -5, -10, 100, 50 }, new double[] { c.x(), c.y(), c.width(), c.height() });
  }
}
