/*
 * Holds an image's samples, written as 8-bit DeviceRGB by default, and emits them as a PDF image
 * XObject. Bytes passed to mask go to a separate PdfImageMaskStream, created on first use and
 * linked from this image through /Mask. setImageSize applies one size to both streams, so it has
 * to come after the mask bytes for the mask to be sized.
 */
package com.tridium.pdf.gx;

import java.io.IOException;

/**
 * PdfImageStream holds the image data.
 *
 */
public class PdfImageStream extends PdfStream
{ 
  public PdfImageStream(PdfDocument parent, int objectId, int generationNum) 
  {
    super(parent, objectId, generationNum);        
  }
  
  public void setImageSize(int w, int h)
  {
    imageWidth = w;
    imageHeight = h;
    
    // The mask exists only after the first mask call, so an earlier call sizes the image alone.
    if (mask != null)
    {
      mask.imageWidth = w;
      mask.imageHeight = h;
    }
    
  }
  
  /**
   * Sets the color space of the image.
   */
  public void setColorSpace(String name)
  {
    colorSpace = name;
  }
  
  public void setBitsPerComponent(int bits)
  {
    bitsPerComponent = bits;
  }

  /**
   * Appends a byte to the image's mask stream, creating it on first use.
   */
  public void mask(byte value)
    throws IOException
  {
    if (mask == null)
    {
      mask = getParent().createImageMaskStream();
      PdfPage page = getParent().getCurrentPage();
      // maskNum is static, so mask names (Mask0, Mask1 and so on) keep counting across all
      // streams; the mask is registered on the document's current page.
      page.addXObject("Mask" + maskNum++, mask);
    }
    mask.print(value);
  }  
    
  
  private static int maskNum = 0;
  
  @Override
  public void toPdf() throws IOException
  {    
    PdfDocument doc = getParent();
    if (!debug)
    {
      deflater.flush();
      deflater.close();
    }
    byte[] data = byteArray.toByteArray();
    
    doc.markOffset(getObjectId());
    doc.writeln(getObjectId() + " " + getGenerationNum() + " obj");

    doc.write("<< /Type /XObject /Subtype /Image");
    doc.write(" /Width " + imageWidth + " /Height " + imageHeight);
    doc.write(" /ColorSpace /" + colorSpace + " /BitsPerComponent " + bitsPerComponent);
    
    if (mask != null)
    {
      // The mask is referenced by its object id with generation 0.
      doc.write(" /Mask " + mask.getObjectId() + " 0 R");
    }
    
    doc.write(" /Length " + data.length);
    if (!debug)
      doc.writeln(" /Filter /FlateDecode >>");
    else
      doc.writeln(" >>");

    doc.writeln("stream");
    doc.write(data);

    
    doc.writeln("\nendstream");
    doc.writeln("endobj");
  }

  protected int imageWidth = 0;
  protected int imageHeight = 0;
  private int bitsPerComponent = 8;
  private String colorSpace = "DeviceRGB";

  private PdfImageMaskStream mask = null;
  
}
