package javax.baja.file.types.font;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFontFile is the base type for font files.
 */
public class BFontFile
  extends BDataFile
{

  public BFontFile(BIFileStore store) { super(store); }
  public BFontFile() { }

  /**
   * Get "font/*".
   */
  public String getMimeType() { return "font/*"; }

  /**
   * Get the icon file.png.
   */
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("file.png");

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFontFile.class);

}
