/*
 * Base class for exporters that produce PDF files, with a configurable page size property that
 * defaults to 8.5 by 11. The final export(ExportOp) wraps the operation in a PdfOp sized from that
 * property and hands it to the subclass's export(PdfOp).
 */
package javax.baja.pdf;

import javax.baja.file.BExporter;
import javax.baja.file.ExportOp;
import javax.baja.file.types.application.BPdfFile;
import javax.baja.gx.BSize;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Superclass of Pdf exporters.
 *
 */
public abstract class BPdfExporter
  extends BExporter
{


////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /**
   * Slot for pageSize
   * Facets: [fieldEditor: "workbench:PageSizeFE"]
   */
  public BSize getPageSize() { return (BSize)get(pageSize); }
  public void setPageSize(BSize v) { set(pageSize, v, null); }
  /**
   * The default width and height, 8.5 and 11, are the values export passes on to PdfOp.
   */
  public static final Property pageSize =
    newProperty(0, BSize.make(8.5, 11), BFacets.make("fieldEditor", "workbench:PageSizeFE"));

////////////////////////////////////////////////////////////////
// Exporter
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPdfExporter.class);

  /**
   * Returns the type info of BPdfFile.
   */
  public TypeInfo getFileType()
  {
    return BPdfFile.TYPE.getTypeInfo();
  }

  /**
   * Return "pdf".
   */
  public String getFileExtension()
  {
    return "pdf";
  }

  /**
   * Export.
   */
  public final void export(ExportOp op)
    throws Exception
  {
    // The page size is read once at the start, so the whole export uses a single size.
    BSize s = getPageSize();
    PdfOp pdf = new PdfOp(op, s.width, s.height);
    // Because the argument is a PdfOp, this call goes to the abstract overload, and that is the
    // only export method a subclass implements.
    export(pdf);
  }

  /**
   * Export.
   */
  public abstract void export(PdfOp op)
    throws Exception;

}
