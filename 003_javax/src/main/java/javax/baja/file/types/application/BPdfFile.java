/*
 * Gives PDF documents their own file type on the application file base; it reports the fixed MIME
 * type application/pdf and registers the class with Sys.loadType.
 */
package javax.baja.file.types.application;

import javax.baja.file.BIFileStore;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPdfFile models a PDF document, MIME type "application/pdf".
 */
public class BPdfFile
  extends BApplicationFile
{

  public BPdfFile(BIFileStore store) { super(store); }
  public BPdfFile() { }

  /**
   * Get "application/pdf".
   */
  public String getMimeType() { return "application/pdf"; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPdfFile.class);

}
