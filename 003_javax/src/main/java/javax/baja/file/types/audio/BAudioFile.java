/*
 * Declares the base data-file type for audio media. It reports a wildcard audio MIME type and a
 * standard audio icon that one static field shares across all instances.
 */
package javax.baja.file.types.audio;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAudioFile is the base type for audio media files.
 *
 */
public class BAudioFile
  extends BDataFile
  implements BIAudioFile
{                       
  
  public BAudioFile(BIFileStore store) { super(store); }
  public BAudioFile() { }
    
  /**
   * Get "audio/*".
   */
  public String getMimeType() { return "audio/*"; }

  /**
   * Get the icon audio.png.
   */
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("audio.png");

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  /**
   * Obtained from Sys.loadType once when the class initializes, and returned by getType for every
   * instance.
   */
  public static final Type TYPE = Sys.loadType(BAudioFile.class);

}
