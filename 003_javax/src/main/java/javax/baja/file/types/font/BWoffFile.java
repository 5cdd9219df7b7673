/*
 * Declares the WOFF 1.0 web font file type on top of the font base type. Its annotation binds it
 * to the woff extension, so matching files take this type and report a specific font MIME type.
 */
package javax.baja.file.types.font;

import javax.baja.file.BIFileStore;
import javax.baja.nre.annotations.FileExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWoffFile represents WOFF 1.0 web font files (.woff), optimized for
 * internet delivery using zlib-compressed TrueType/OpenType data.
 *
 */
@NiagaraType(
  ext = @FileExt(name = "woff")
)
public class BWoffFile
  extends BFontFile
{                           

/////////////////////////////////////////////////////////////////
// Type
/////////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; } 
  /**
   * Loaded once when the class initializes and shared by every instance through getType.
   */
  public static final Type TYPE = Sys.loadType(BWoffFile.class);
 
/////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////// 

  public BWoffFile(BIFileStore store) { super(store); }
  public BWoffFile() { }
  
  /**
   * Replaces the inherited MIME type with the woff value, even though the method carries no
   * override annotation.
   */
  public String getMimeType() { return "font/woff"; }

}
