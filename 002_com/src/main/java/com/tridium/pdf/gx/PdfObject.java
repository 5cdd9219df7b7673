package com.tridium.pdf.gx;

import java.io.IOException;

/**
 * PdfObject is an indirect object of a PDF document: its object id and generation number, and the
 * writing of its body.
 */
public abstract class PdfObject
{
  public PdfObject(PdfDocument parent, int oid, int generationNum)
  {
    this.parent = parent;
    this.oid = oid;
    this.generationNum = generationNum;
  }

  public PdfDocument getParent() { return parent; }

  public int getObjectId() { return oid; }

  public int getGenerationNum() { return generationNum; }

  /**
   * Write the object to its document.
   */
  public abstract void toPdf()
    throws IOException;

  private final PdfDocument parent;
  private final int oid;
  private final int generationNum;
}
