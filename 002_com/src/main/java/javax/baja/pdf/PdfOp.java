package javax.baja.pdf;

import com.tridium.pdf.gx.PdfDocument;

import java.io.OutputStream;

import javax.baja.file.ExportOp;
import javax.baja.gx.Size;
import javax.baja.naming.OrdTarget;

/**
 * PdfOp is an export to PDF: the export's target and output stream, and the document written to
 * it, whose pages have the size given in inches.
 */
public class PdfOp
  extends ExportOp
{
  /**
   * An export to PDF on letter paper (8.5 by 11 inches).
   */
  public static PdfOp make(OrdTarget target, OutputStream out)
  {
    return new PdfOp(ExportOp.make(target, out), 8.5, 11);
  }

  /**
   * The width and height are in inches; the document's pages are in points (72 an inch).
   */
  public PdfOp(ExportOp op, double width, double height)
  {
    super(op, op.getOutputStream());
    this.document = new PdfDocument(op.getOutputStream(), new Size(width * 72, height * 72));
  }

  /**
   * The document that the exporter draws its pages on; closing it writes the file.
   */
  public PdfDocument getDocument() { return document; }

  private final PdfDocument document;
}
