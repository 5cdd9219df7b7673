/*
 * Declares the base data-file type for application content. It reports a wildcard application MIME
 * type and a standard file icon that one static field shares across all instances.
 */
package javax.baja.file.types.application;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BApplicationFile is the base for application files.
 *
 */
public class BApplicationFile
  extends BDataFile
  implements BIApplicationFile
{

  public BApplicationFile(BIFileStore store) { super(store); }
  public BApplicationFile() { }

  /**
   * Get "application/*".
   */
  public String getMimeType() { return "application/*"; }

  /**
   * Get the icon file.png.
   */
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("file.png");

///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE;}
  /**
   * Obtained from Sys.loadType once when the class initializes, and returned unchanged by getType
   * for every instance.
   */
  public static final Type TYPE = Sys.loadType(BApplicationFile.class);     

}
