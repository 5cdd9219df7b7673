/*
 * Collects a stream object's bytes in memory, Flate-compressed unless debug is set, and writes
 * them into the document with their length and filter when toPdf is called.
 */
package com.tridium.pdf.gx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * PdfStream is a stream object: its bytes are Flate-compressed as they are printed, unless debug
 * is set.
 */
public class PdfStream
  extends PdfObject
{
  public PdfStream(PdfDocument parent, int oid, int generationNum)
  {
    super(parent, oid, generationNum);
  }

  public void print(String s)
    throws IOException
  {
    print(s.getBytes(StandardCharsets.ISO_8859_1));
  }

  public void println(String s)
    throws IOException
  {
    print(s + "\n");
  }

  public void print(byte[] b)
    throws IOException
  {
    out().write(b);
  }

  public void print(byte b)
    throws IOException
  {
    out().write(b);
  }

  /**
   * debug is read on every print, so it must be set before the first one; otherwise raw and
   * compressed bytes end up mixed in byteArray.
   */
  private OutputStream out() { return debug ? byteArray : deflater; }

  public void toPdf()
    throws IOException
  {
    PdfDocument doc = getParent();
    if (!debug)
    {
      // Closing the deflater finishes the compressed data so that byteArray is complete, and
      // nothing more can be printed after this.
      deflater.flush();
      deflater.close();
    }
    byte[] data = byteArray.toByteArray();

    doc.markOffset(getObjectId());
    doc.writeln(getObjectId() + " " + getGenerationNum() + " obj");
    doc.write("<< /Length " + data.length);
    doc.writeln(debug ? " >>" : " /Filter /FlateDecode >>");
    doc.writeln("stream");
    doc.write(data);
    doc.writeln("\nendstream");
    doc.writeln("endobj");
  }

  protected boolean debug = false;
  protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
  protected DeflaterOutputStream deflater = new DeflaterOutputStream(byteArray);
}
