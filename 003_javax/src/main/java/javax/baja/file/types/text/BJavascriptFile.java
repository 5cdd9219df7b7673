package javax.baja.file.types.text;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BJavascriptFile models JavaScript source as the MIME type "text/javascript".
 */
public class  BJavascriptFile
  extends BDataFile
  implements BITextFile
{

  public BJavascriptFile(BIFileStore store) { super(store); }

  public BJavascriptFile() { }

  /**
   * Get "text/javascript".
   */
  public String getMimeType() { return "text/javascript"; }

  /**
   * Retrieve the file's icon.
   * @see BTextFile#icon
   */
  public BIcon getIcon() { return icon; }

  /**
   * @see BTextFile#getIcon()
   */
  private static final BIcon icon = BIcon.std("file.png");

  /**
   * This TYPE reflects JavaScript, not plain text, since the class extends BDataFile rather than
   * BTextFile.
   */
  public Type getType() { return TYPE; }

  /**
   * Subclasses must redeclare TYPE and getType, or they report as JavaScript.
   */
  public static final Type TYPE = Sys.loadType(BJavascriptFile.class);

}
