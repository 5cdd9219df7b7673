package javax.baja.file.types.font;

import javax.baja.file.BIFileStore;
import javax.baja.nre.annotations.FileExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOtfFile represents OpenType (.otf) font files containing CFF/TrueType outlines,
 * metrics, and layout features for scalable digital typography.
 *
 */
@NiagaraType(
  ext = @FileExt(name = "otf")
)
public class BOtfFile
  extends BFontFile
{                          

/////////////////////////////////////////////////////////////////
// Type
/////////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; } 
  /**
   * getType returns this class's own TYPE, so the .otf file is not reported as the BFontFile base
   * type.
   */
  public static final Type TYPE = Sys.loadType(BOtfFile.class);

/////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////// 

  public BOtfFile(BIFileStore store) { super(store); } 
  public BOtfFile() { }

  /**
   * A concrete subtype replaces any broader font MIME type, and is used for files with the
   * declared otf extension.
   */
  public String getMimeType() { return "font/otf"; }

}
