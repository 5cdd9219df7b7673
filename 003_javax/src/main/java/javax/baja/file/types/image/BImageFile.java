/*
 * Declares the base data-file type for images. It reports a wildcard image MIME type and a
 * standard image icon that one static field shares across all instances.
 */
package javax.baja.file.types.image;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BImageFile is the base type for images.
 *
 */
public class BImageFile
  extends BDataFile
  implements BIImageFile
{

  public BImageFile(BIFileStore store) { super(store); }
  public BImageFile() { }

  /**
   * Get "image/*".
   */
  public String getMimeType() { return "image/*"; }

  /**
   * Get the icon image.png.
   */
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("image.png");

///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  /**
   * Obtained from Sys.loadType once when the class initializes and returned by getType for every
   * instance.
   */
  public static final Type TYPE = Sys.loadType(BImageFile.class);

}
