/*
 * Declares the TrueType font file type on top of the font base type. Its annotation binds it to
 * the ttf extension, and it reports its own specific font MIME type instead of the inherited one.
 */
package javax.baja.file.types.font;

import javax.baja.file.BIFileStore;
import javax.baja.nre.annotations.FileExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTtfFile represents TrueType font files (.ttf) containing scalable outline
 * glyphs and rendering instructions.
 *
 */

@NiagaraType(
  ext = @FileExt(name = "ttf")
)
public class BTtfFile
  extends BFontFile
{                           

///////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; }
  /**
   * Loaded once when the class initializes and shared by every instance through getType.
   */
  public static final Type TYPE = Sys.loadType(BTtfFile.class);
 
///////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////  
  
  public BTtfFile(BIFileStore store) { super(store); }
  public BTtfFile() { }

  /**
   * Replaces the MIME type inherited from the font base type with the TrueType-specific value.
   */
  @Override     
  public String getMimeType() { return "font/ttf"; }

}
