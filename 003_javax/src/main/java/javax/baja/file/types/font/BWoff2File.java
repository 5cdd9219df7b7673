/*
 * Declares the WOFF 2.0 web font file type on top of the font base type. Its annotation binds it
 * to the woff2 extension, so matching files take this type and report a specific font MIME type.
 */
package javax.baja.file.types.font;

import javax.baja.file.BIFileStore;
import javax.baja.nre.annotations.FileExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWoff2File represents WOFF 2.0 web font files (.woff2), optimized for network
 * delivery with improved Brotli compression.
 *
 */
@NiagaraType(
  ext = @FileExt(name = "woff2")
)
public class BWoff2File
  extends BFontFile
{                           

/////////////////////////////////////////////////////////////////
// Type
/////////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; } 
  /**
   * Loaded once when the class initializes and shared by every instance through getType.
   */
  public static final Type TYPE = Sys.loadType(BWoff2File.class);
 
/////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////// 

  public BWoff2File(BIFileStore store) { super(store); }
  public BWoff2File() { }
  
  /**
   * Replaces the inherited MIME type with the woff2 value, even though the method carries no
   * override annotation.
   */
  public String getMimeType() { return "font/woff2"; }

}
