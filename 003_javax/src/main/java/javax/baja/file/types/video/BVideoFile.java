package javax.baja.file.types.video;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BVideoFile is the base type for video files.
 *
 */
public class BVideoFile
  extends BDataFile
  implements BIVideoFile
{

  public BVideoFile(BIFileStore store) { super(store); }
  public BVideoFile() { }

  /**
   * Get "video/*".
   */
  public String getMimeType() { return "video/*"; }

  /**
   * Get the icon video.png.
   */
  public BIcon getIcon() { return icon; }
  /**
   * All instances share this one icon. A subclass without its own getIcon also shows video.png.
   */
  private static final BIcon icon = BIcon.std("video.png");

  public Type getType() { return TYPE; }
  /**
   * Subclasses must redeclare TYPE and getType, or they report as a generic video file.
   */
  public static final Type TYPE = Sys.loadType(BVideoFile.class);

}
