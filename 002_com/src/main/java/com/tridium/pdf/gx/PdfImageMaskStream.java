/*
 * Writes a 1-bit image mask as a PDF image XObject with /ImageMask true, whose width and height
 * are set through setImageSize on the PdfImageStream that owns it. The data is Flate-compressed
 * unless debug is set.
 */
package com.tridium.pdf.gx;

import java.io.IOException;

/**
 * PdfImageMaskStream holds the 1-bit mask data of an image.
 *
 */
public class PdfImageMaskStream extends PdfImageStream
{ 
  public PdfImageMaskStream(PdfDocument parent, int objectId, int generationNum) 
  {
    super(parent, objectId, generationNum);        
  }
  
  @Override
  public void toPdf() throws IOException
  {    
    PdfDocument doc = getParent();
    // The deflater is finished before the bytes are read, so the compressed data and its /Length
    // are complete.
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
    doc.write(" /ImageMask true");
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
  
}
