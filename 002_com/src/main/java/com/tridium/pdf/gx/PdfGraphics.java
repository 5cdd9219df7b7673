/*
 * Implements the gx Graphics interface by printing PDF content-stream operators into the page
 * given to setPage, so setPage must be called before any drawing or style call. Coordinates pass
 * through transX and transY. transY flips the y axis against the page height, because gx y grows
 * downward while PDF y grows upward. A y-scaling transform stores its inverse in tx so that transY
 * can map the page height into the scaled space. A clip rectangle is tracked alongside the PDF
 * matrix for getClipBounds. Text picks a CJK or micro font and registers it on the page, and
 * images become image XObjects whose fully transparent pixels are collected into a 1-bit mask.
 */
package com.tridium.pdf.gx;

import com.tridium.gx.micro.MicroEnv;
import com.tridium.gx.micro.MicroFontPeer;
import com.tridium.pdf.PdfCidFontInfo;

import java.io.IOException;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BPen;
import javax.baja.gx.BTransform;
import javax.baja.gx.Graphics;
import javax.baja.gx.IEllipseGeom;
import javax.baja.gx.IGeom;
import javax.baja.gx.ILineGeom;
import javax.baja.gx.IPathGeom;
import javax.baja.gx.IPolygonGeom;
import javax.baja.gx.IRectGeom;
import javax.baja.gx.Point;
import javax.baja.gx.RectGeom;
import javax.baja.gx.Size;
import javax.baja.log.Log;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.util.Lexicon;

/**
 * PdfGraphics renders gx primitives into the content stream of a PDF page.
 */
public class PdfGraphics
  implements Graphics
{

  /**
   * The MicroEnv is static, built by the first instance and then shared; the default font comes
   * from the "pdf.font" lexicon entry. No page is set yet, so style setters cannot be used until
   * setPage.
   */
  protected PdfGraphics()
  {
    if (env == null) env = new MicroEnv();
    font = BFont.make(Lexicon.make("pdf").getText("pdf.font"));
  }
  public void setPage(PdfPage page)
  {
    this.target = page;
    // Writes a default 1-width pen into the new page's stream so each page starts with known line
    // settings, and resets the clip to the full page in gx coordinates.
    setPen(BPen.make("1 capSquare joinMiter"));
    Size size = target.getParent().getPageSize();
    clip = new RectGeom(0,0,size.width,size.height);
  }
  public void useAntiAliasing(boolean flag)
  {
  }

  public BBrush getBrush()
  {
    return brush;
  }

  /**
   * Sets the brush color for drawing.
   *
   */
  @Override
  public void setBrush(BBrush brush)
  {
    this.brush = brush;

    try
    {
      // Paints other than solid or gradient fall back to white, and a gradient is flattened to the
      // colour of its first stop.
      BColor color = BColor.white;
      BBrush.Paint paint = brush.getPaint();
      if (paint instanceof BBrush.Solid)
      {
        color = ((BBrush.Solid)paint).getColor();
      }
      else if (paint instanceof BBrush.Gradient)
      {
        BBrush.Stop stop = ((BBrush.Gradient)brush.getPaint()).getStops()[0];
        color = stop.getColor();
      }


      // Components are scaled to the 0..1 range PDF expects, e.g. red 255, green 128, blue 0 gives
      // "1.0 0.5019608 0.0".
      float r = color.getRed() / 255f;
      float g = color.getGreen() / 255f;
      float b = color.getBlue() / 255f;

      PdfStream stream = target.getContentStream();
      // Both the fill (rg) and stroke (RG) colours are set, so strokes drawn after this use the
      // brush colour.
      stream.println(r + " " + g + " " + b + " rg" );
      stream.println(r + " " + g + " " + b + " RG" );
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  @Override
  public void setBrush(BColor color)
  {
    setBrush(color.toBrush());
  }

  public BPen getPen()
  {
    return pen;
  }

  public void setPen(BPen pen)
  {
    this.pen = pen;

    try
    {
      PdfStream stream = target.getContentStream();
      stream.println(pen.getWidth() + " w");

      // Cap and join codes are mapped onto PDF line-cap (J) and line-join (j) values; a code
      // outside these cases writes nothing, leaving the previous PDF setting in force.
      switch (pen.getCap())
      {
        case 101: stream.println("0 J"); break;
        case 102: stream.println("2 J"); break;
        case 103: stream.println("1 J"); break;
      }
      switch (pen.getJoin())
      {
        case 201: stream.println("0 j"); break;
        case 202: stream.println("1 j"); break;
        case 203: stream.println("2 j"); break;
      }


      // The dash array is written as a PDF dash pattern with phase 0; an empty array gives "[] 0
      // d", a solid line.
      double[] dash = pen.getDash();

      stream.print("[");
      for (int i = 0; i < dash.length; i++)
      {
        stream.print(dash[i] + " ");
      }

      stream.println("] 0 d");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  public BFont getFont()
  {
    return font;
  }

  @Override
  public void setFont(BFont font)
  {
    this.font = font;
  }

  public BTransform getTransform()
  {
    return null;
  }

  @Override
  public void transform(BTransform transform)
  {
    try
    {
      PdfStream stream = target.getContentStream();

      BTransform.Transform[] t = transform.getTransforms();
      // Each component transform appends its own cm operator in order, so PDF concatenates them in
      // the same sequence.
      for (int i = 0; i < t.length; i++)
      {
        double rad = 0, sin = 0, cos = 0, tan = 0;
        switch (t[i].getTransformCase())
        {
          case 1:
            BTransform.Translate trans = (BTransform.Translate)t[i];
            // Y is negated because PDF y points up; the tracked clip moves the opposite way so it
            // stays in the new local coordinates.
            stream.println("1 0 0 1 " + trans.getX() + " " + (-trans.getY()) + " cm");
            clip.set(clip.x()-trans.getX(), clip.y()-trans.getY(), clip.width(), clip.height());
            break;
          case 2:
            BTransform.Scale scale = (BTransform.Scale)t[i];
            stream.println(scale.getX() + " 0 0 " + scale.getY() + " 0 0 cm");
            // Clip bounds are divided by the scale factors to express them in the scaled space.
            clip.set(clip.x()/scale.getX(), clip.y()/scale.getY(), clip.width()/scale.getX(), clip.height()/scale.getY());
            // Any y scale other than 1 stores the inverse of the whole transform so that transY
            // can map the page height into the new space.
            if (scale.getY() != 1)
              tx = transform.getInverse();
            break;
          case 3:
            BTransform.Rotate rotate = (BTransform.Rotate)t[i];
            // The angle is in degrees and negated for the flipped y axis; round snaps near-zero
            // results, e.g. 90 degrees gives cos of about 6E-17, written as 0.0, so the operator
            // is "0.0 -1.0 1.0 0.0 0 0 cm".
            rad = -rotate.getAngle()/180.0*Math.PI;
            sin = round(Math.sin( rad));
            cos = round(Math.cos(rad));
            stream.println(cos + " " + sin + " " + (-sin) + " " + cos +" 0 0 cm" );
            break;
          case 4:
            BTransform.SkewX skewX = (BTransform.SkewX)t[i];
            // Skews use the tangent of the negated angle as the off-diagonal matrix term.
            rad = -skewX.getAngle()/180.0*Math.PI;
            tan = round(Math.tan(rad));
            stream.println("1 0 " + tan + " 1 0 0 cm");
            break;
          case 5:
            BTransform.SkewY skewY = (BTransform.SkewY)t[i];
            rad = -skewY.getAngle()/180.0*Math.PI;
            tan = round(Math.tan(rad));
            stream.println("1 " + tan + " 0 1 0 0 cm");
            break;
          default:
            // Transform cases other than the five handled here stop rendering with an
            // IllegalStateException.
            throw new IllegalStateException();
        }
      }
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }

  }

  public void translate(double x, double y)
  {
    try
    {
      PdfStream stream = target.getContentStream();
      // The PDF matrix moves and the clip bounds are shifted by the same amount.
      stream.println("1 0 0 1 " + x + " " + (-y) + " cm");
      clip.set(clip.x()-x, clip.y()-y, clip.width(), clip.height());
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }

  }

  public IGeom getClip()
  {
    // Clips are kept only as a rectangle, so the clip geometry is reported as its bounds.
    return getClipBounds();
  }

  public IRectGeom getClipBounds()
  {
    return clip;
  }

  public void clip(IGeom geom)
  {
    // Non-rectangular geometry clips to its bounding box.
    IRectGeom r = geom.bounds();
    clip(r.x(), r.y(), r.width(), r.height());
  }

  @Override
  public void clip(double x, double y, double width, double height)
  {
    try
    {
      PdfStream stream = target.getContentStream();
      // The lower-left PDF corner is transY(y)-height because y is flipped; "W n" installs the
      // clip path without painting it.
      stream.println(transX(x) + " " + (transY(y)-height) + " " + width + " " + height + " re");
      stream.println("W n");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  public void stroke(IGeom geom)
  {
    // Dispatches on the geometry case; a case not listed draws nothing.
    switch (geom.getGeomCase())
    {
      case 1:
        ILineGeom l = (ILineGeom)geom;
        strokeLine(l.x1(), l.y1(), l.x2(), l.y2());
        break;
      case 2:
        IRectGeom r = (IRectGeom)geom;
        strokeRect(r.x(), r.y(), r.width(), r.height());
        break;
      case 3:
        strokeEllipse((IEllipseGeom)geom);
        break;
      case 4:
        strokePolygon((IPolygonGeom)geom);
        break;
      case 5:
        strokePath((IPathGeom)geom);
        break;
    }
  }

  public void fill(IGeom geom)
  {
    // Lines (case 1) have no area and are not filled; unlisted cases draw nothing.
    switch (geom.getGeomCase())
    {
      case 2:
        IRectGeom r = (IRectGeom)geom;
        fillRect(r.x(), r.y(), r.width(), r.height());
        break;
      case 3:
        fillEllipse((IEllipseGeom)geom);
        break;
      case 4:
        fillPolygon((IPolygonGeom)geom);
        break;
      case 5:
        fillPath((IPathGeom)geom);
        break;
    }
  }

  @Override
  public void strokeLine(double x1, double y1, double x2, double y2)
  {
    // Any NaN coordinate silently skips the line rather than writing an invalid number.
    if (Double.isNaN(x1) || Double.isNaN(y1) ||
         Double.isNaN(x2) || Double.isNaN(y2))
          return;
    try
    {
      PdfStream stream = target.getContentStream();
      stream.println(transX(x1) + " " + transY(y1) + " m");
      stream.println(transX(x2) + " " + transY(y2) + " l");
      stream.println("S");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }

  }



  @Override
  public void fillRect(double x, double y, double w, double h)
  {
    try
    {

      PdfStream stream = target.getContentStream();

      stream.println(transX(x) + " " + (transY(y)-h) + " " + w + " " + h + " re");
      // "B" fills and then strokes the rectangle, using the colours setBrush wrote for both.
      stream.println("B");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }

  }

  @Override
  public void strokeRect(double x, double y, double w, double h)
  {
    try
    {
      PdfStream stream = target.getContentStream();

      stream.println(transX(x) + " " + (transY(y)-h) + " " + w + " " + h + " re");
      stream.println("S");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  @Override
  public void drawString(String str, double x, double y)
  {
    try
    {
      String fontName = "";
      // The encoding comes from the "pdf.encoding" lexicon entry unless a CJK font replaces it
      // below.
      String encoding = Lexicon.make("pdf").getText("pdf.encoding");

      // A CJK font is used only when the configured font maps to a CJK type and the text has a
      // character above 0x100; otherwise the current font's PostScript name is used.
      PdfCidFontInfo.CJK cjkFont = cjkFontType(str);
      if (cjkFont != PdfCidFontInfo.CJK.UNKNOWN)
      {
        fontName = PdfCidFontInfo.getFontNameForType(cjkFont);
        encoding = PdfCidFontInfo.getFontEncodingForType(cjkFont);
        // The font is registered on the page under its name so that the Tf operator below can
        // refer to it.
        target.addFont(fontName, target.getParent().getReferenceFontId(fontName, cjkFont));
        log.trace("Added CJK font " + fontName +
          " with encoding " + encoding + " with ID = " + target.getParent().getReferenceFontId(fontName, cjkFont));
      }
      else
      {
        MicroFontPeer peer = (MicroFontPeer)env.makeFontPeer(font);
        fontName = peer.getPostScriptName();
        target.addFont(fontName, target.getParent().getFontId(peer));
        log.trace("Added micro font " + fontName +
          " with encoding " + encoding + " with ID = " + target.getParent().getFontId(peer));
      }

      // An unknown encoding name raises UnsupportedEncodingException, an IOException, which is
      // rethrown as BajaRuntimeException.
      byte bytes[] = str.getBytes(encoding);
      // The initial capacity leaves room for escapes, and the buffer grows if more is needed.
      PdfByteBuffer escapedBuffer = new PdfByteBuffer(bytes.length * 4);
      // Parentheses and backslashes are escaped for a PDF literal string, e.g. a(b becomes a\(b.
      for (int k=0; k < bytes.length; k++)
      {
        byte c = bytes[k];
        switch (c)
        {
          case '(' :
          case ')' :
          case '\\' :
            escapedBuffer.append_i('\\').append_i(c);
            break;
          default:
            escapedBuffer.append_i(c);
            break;
        }
      }

      byte[] escapedBytes = escapedBuffer.toByteArray();
      PdfStream stream = target.getContentStream();
      // The size of the current font is used as the text size; only the start point goes through
      // the coordinate transform.
      stream.print("BT /" + fontName + " " + font.getSize() + " Tf "
        + transX(x) + " " + transY(y) + " Td (");
      stream.print(escapedBytes);
      stream.println(") Tj ET");

      // The underline is a separate stroked line drawn after the text object ends.
      if (font.isUnderline()) drawUnderline(str, x, y);

    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }


  public void drawString(char[] data, int offset, int length, double x, double y)
  {
    drawString(new String(data, offset, length), x, y);
  }

  public double getWidth(BImage image)
  {
    System.out.println("getWidth(image)");
    return 0.0;
  }

  public double getHeight(BImage image)
  {
    System.out.println("getHeight(image)");
    return 0;
  }

  @Override
  public void drawImage(BImage img, double x, double y)
  {
    // A null image draws nothing; width and height are truncated to whole pixels.
    if (img == null) return;
    int w = (int)img.getWidth();
    int h = (int)img.getHeight();
    int pixels[] = img.getPixels();

    drawImage(pixels, w, h, x, y);
  }

  public void drawImage(int pixels[], int w, int h, double x, double y)
  {
    // Pixels are read row by row as packed ARGB ints at offset j*w+i, so the array needs at least
    // w*h entries.
    if (pixels == null || pixels.length == 0) return;


    try
    {
      PdfStream stream = target.getContentStream();
      // Each call makes a new image XObject, named Im1, Im2 and so on for this instance, and
      // registers it on the page.
      PdfImageStream imgStream = target.getParent().createImageStream();

      String name = "Im" + imageNum++;
      target.addXObject(name, imgStream);

      BitStream mask = new BitStream();

      // write RGB samples and collect the transparency mask
      for (int j = 0, offset = 0; j < h; j++)
      {
          for (int i = 0; i < w; i++, offset++)
          {
            // Only an alpha of exactly 0 sets a mask bit; partly transparent pixels are drawn
            // opaque.
            byte a = (byte)((pixels[offset] >> 24) & 0xff);
            byte r = (byte)((pixels[offset] >> 16) & 0xff);
            byte g = (byte)((pixels[offset] >> 8 ) & 0xff);
            byte b = (byte)((pixels[offset] ) & 0xff);
            mask.write(a == 0 ? 1 : 0);
            byte[] sample = {r, g, b};
            imgStream.print(sample);
          }
          // Ends the row so that the next row starts on a fresh mask byte, keeping 1-bit rows
          // byte-aligned; e.g. w=10 and h=3 give 2 bytes per row, 6 in all.
          mask.next();
      }

      byte[] b = mask.bits;
      // The bit array always holds at least one byte, so each image drawn here gets a mask stream,
      // created by the first mask call.
      for (int i=0; i < b.length; i++)
        imgStream.mask(b[i]);

      imgStream.println("");

      // This is set after the mask bytes so that the mask stream already exists and receives the
      // same width and height.
      imgStream.setImageSize(w, h);

      // q and Q keep the placement matrices from affecting later drawing.
      stream.println("q");
      // The first cm moves the origin to the image's lower-left corner; the second scales the unit
      // square that images are painted into to w by h units, one unit per pixel.
      stream.println("1 0 0 1 " + transX(x) + " " + (transY(y)-h) + " cm");
      stream.println(w + " 0 0 " + h + " 0 0 cm");
      stream.println("/" + name + " Do");
      stream.println("Q");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  @Override
  public void push()
  {
    try
    {
      // Each q is counted so that pop can tell whether a matching Q may be written.
      target.getContentStream().println("q");
      clipStackSize++;
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  @Override
  public void pop()
  {
    try
    {
      // A pop without a matching push writes nothing, keeping the q/Q operators balanced.
      if (clipStackSize == 0) return;
      target.getContentStream().println("Q");
      clipStackSize--;
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }

  }


  public void dispose()
  {
  }


  public Object support()
  {
    return null;
  }


  private PdfCidFontInfo.CJK cjkFontType(String s)
  {

    // The font description is read once from the lexicon and cached.
    if (pdfFontDescription == null) pdfFontDescription = Lexicon.make("pdf").getText("pdf.font");
    PdfCidFontInfo.CJK type = PdfCidFontInfo.cjkFontType(pdfFontDescription);
    if (type != PdfCidFontInfo.CJK.UNKNOWN)
    {
      char text[] = s.toCharArray();
      // Text whose characters are all at or below 0x100, e.g. plain ASCII, stays UNKNOWN even when
      // the configured font is CJK.
      for (int i=0; i < text.length; i++)
        if (text[i] > 0x100)
          return type;
    }
    return PdfCidFontInfo.CJK.UNKNOWN;
  }

  protected void strokeEllipse(IEllipseGeom e)
  {
     try
    {
      doEllipse(e);
      PdfStream stream = target.getContentStream();
      // "h" closes the curve path written by doEllipse before it is stroked.
      stream.println("h S");
    }
    catch (IOException ex) { throw new BajaRuntimeException(ex); }

  }


  protected void fillEllipse(IEllipseGeom e)
  {
    try
    {
      doEllipse(e);
      PdfStream stream = target.getContentStream();
      stream.println("h f");
    }
    catch (IOException ex) { throw new BajaRuntimeException(ex); }
  }

  protected void doEllipse(IEllipseGeom e)
  {
    try
    {

      // The ellipse is approximated with two cubic Bezier curves: from the left middle point over
      // the top to the right one, then back along the bottom, with control points inset a quarter
      // of the width. The path is left open for the caller to close and paint.
      double x1 = transX(e.x());
      double x2 = transX(e.x()+e.width());
      double y = transY(e.y()+e.height() / 2);
      double cx1 = x1 + e.width()/4;
      double cx2 = x2 - e.width()/4;
      double ay = transY(e.y());
      double by = transY(e.y()+e.height());

      PdfStream stream = target.getContentStream();

      stream.println(x1 + " " + y + " m");
      stream.println(cx1 + " " + ay + " " + cx2 + " " + ay + " " + x2 + " " + y + " c");
      stream.println(cx2 + " " + by + " " + cx1 + " " + by + " " + x1 + " " + y + " c");
    }
    catch (IOException ex) { throw new BajaRuntimeException(ex); }

  }

  protected void strokePolygon(IPolygonGeom p)
  {
    try
    {
      doPolygon(p);
      PdfStream stream = target.getContentStream();
      stream.println("h S");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }

  }

  protected void fillPolygon(IPolygonGeom p)
  {
    try
    {
      doPolygon(p);
      PdfStream stream = target.getContentStream();
      stream.println("h f");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }

  }

  protected void doPolygon(IPolygonGeom p)
  {
    try
    {

      PdfStream stream = target.getContentStream();

      // The first vertex starts the subpath and the rest add straight segments, with closing and
      // painting left to the caller; an empty polygon writes no points.
      for (int i=0; i < p.size(); i++)
      {
        double x = transX(p.x(i));
        double y = transY(p.y(i));
        if (i == 0) stream.println(x + " " + y + " m");
        else stream.println(x + " " + y + " l");
      }
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }

  }

  protected void strokePath(IPathGeom p)
  {
    try
    {
      PdfStream stream = target.getContentStream();
      // PathSupport.doPath writes the path segments through this graphics before the path is
      // closed and painted.
      PathSupport.doPath(this, p);
      stream.println("h S");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  protected void fillPath(IPathGeom p)
  {
    try
    {
      PdfStream stream = target.getContentStream();
      PathSupport.doPath(this, p);
      stream.println("h f");
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  public double transX(double x)
  {
    // X needs no flip because the gx and PDF x axes agree; only near-zero values are snapped.
    return round(x);
  }

  /**
   * Flips y against the page height, e.g. page height 792 and y 100 give 692.
   */
  public double transY(double y)
  {
    // y coordinate still needs to be corrected for page height
    if (tx == null) return round(target.getParent().getPageSize().height - y);
    // With tx set, the page height is first mapped through it, so the inverse of a scale by 2
    // turns 792 into 396 and y 100 into 296.
    double ty = target.getParent().getPageSize().height;
    return round(tx.transform(new Point(0, ty), null).y - y);
  }

  protected void drawUnderline(String str, double x, double y)
  {
    // The width is measured with the current font; the line sits 2 units below y in gx
    // coordinates, which transY places lower on the page.
    double tw = font.width(str);
    strokeLine(x, y+2, x+tw, y+2);
  }
  
  protected double round(double d) 
  { 
    // Java prints tiny doubles in exponent form such as 6.123233995736766E-17, which PDF number
    // syntax does not accept, so magnitudes under 1E-5 are written as 0.
    if (Math.abs(d) < 1E-5) return 0D;  
    else return d; 
  }
  
  /**
   * A growable byte array used to build the escaped bytes of a string.
   */
  class PdfByteBuffer
  {
    public PdfByteBuffer()
    {
      this(128);
    }

    public PdfByteBuffer(int size)
    {
      // Sizes below 1 fall back to 128 so that doubling always makes room.
      if (size < 1)
        size = 128;
      this.buf = new byte[size];
    }

    public PdfByteBuffer append_i(int b)
    {
      int newcount = count + 1;
      if (newcount > buf.length)
      {
        // Capacity doubles, or grows to exactly the needed size if that is larger.
        byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
        System.arraycopy(buf, 0, newbuf, 0, count);
        buf = newbuf;
      }
      buf[count] = (byte)b;
      count = newcount;
      return this;
    }

    public byte[] toByteArray()
    {
      // Returns a copy trimmed to the bytes written.
      byte newbuf[] = new byte[count];
      System.arraycopy(buf, 0, newbuf, 0, count);
      return newbuf;
    }

    protected int count;
    protected byte[] buf;
  }



  /**
   * Packs one bit per pixel, most significant bit first; each row
   * started with next() begins on a new byte.
   */
  class BitStream
  {
    public void write(int bit)
    {
      // A bitIndex of -1 means the current byte is full or the row has ended, so a zero byte is
      // appended and filling restarts at its top bit.
      if (bitIndex == -1)
      {
        byte[] temp = new byte[bits.length + 1];
        System.arraycopy(bits, 0, temp, 0, bits.length);
        bits = temp;
        bitIndex = 7;
      }

      // The bit is ORed into the last byte at bitIndex, which then moves one place to the right.
      bits[bits.length-1] |= ((byte)(bit & 0xFF)) << bitIndex--;
    }

    public void next()
    {
      bitIndex = -1;
    }

    byte bits[] = new byte[1];
    int bitIndex = 7;
  }

  public static final Log log = Log.getLog("pdf");
  /**
   * Shared by all instances and created by the first constructor.
   */
  static MicroEnv env;

  private BFont font;
  /**
   * Cached lazily by cjkFontType.
   */
  private String pdfFontDescription = null;
  private BBrush brush = BBrush.DEFAULT;
  private BPen pen = BPen.DEFAULT;
  /**
   * Set by transform when it scales y and read by transY; each later y scale replaces it.
   */
  public BTransform tx = null;

  protected PdfPage target;
  /**
   * Counter for image XObject names, kept per instance.
   */
  private int imageNum = 1;
  /**
   * The tracked clip in current local gx coordinates, reset by setPage and shifted by translate
   * and by translate or scale transforms.
   */
  private RectGeom clip = null;
  /**
   * The number of q operators written by push and not yet closed by pop.
   */
  private int clipStackSize = 0;

}
