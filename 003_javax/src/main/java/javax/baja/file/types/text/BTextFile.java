package javax.baja.file.types.text;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTextFile models pure text as defined by the MIME type "text/plain".
 */
public class BTextFile
  extends BDataFile
  implements BITextFile
{

  /**
   * LicenseGenerator uses this to wrap its in-memory stores.
   */
  public BTextFile(BIFileStore store) { super(store); }

  public BTextFile() { }

  /**
   * Get "text/plain".
   */
  public String getMimeType() { return "text/plain"; }

  /**
   * Retrieve the file's icon.
   * @see BTextFile#icon
   */
  public BIcon getIcon() { return icon; }

  /**
   * @see BTextFile#getIcon()
   */
  private static final BIcon icon = BIcon.std("file.png");

  public Type getType() { return TYPE; }

  /**
   * Subclasses must redeclare TYPE and getType, or they report as plain text.
   */
  public static final Type TYPE = Sys.loadType(BTextFile.class);

}
