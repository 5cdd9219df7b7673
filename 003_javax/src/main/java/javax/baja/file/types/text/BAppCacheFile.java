/*
 * Declares a final data-file type for AppCache manifests that implements the text-file interface.
 * It reports the cache-manifest MIME type and uses the same standard icon file as plain text
 * files.
 */
package javax.baja.file.types.text;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * File type for AppCache manifest files.
 */
public final class BAppCacheFile
  extends BDataFile
  implements BITextFile
{

  public BAppCacheFile(BIFileStore store)
  {
    super(store);
  }

  public BAppCacheFile() {}

  @Override
  public String getMimeType()
  {
    return "text/cache-manifest";
  }

  /**
   * Retrieve the file's icon.
   * @see BTextFile#icon
   */
  @Override
  public BIcon getIcon()
  {
    return icon;
  }

  /**
   * @see BTextFile#getIcon()
   */
  private static final BIcon icon = BIcon.std("file.png");

  @Override
  public Type getType()
  {
    return TYPE;
  }

  /**
   * Loaded once when the class initializes and returned by getType for every instance.
   */
  public static final Type TYPE = Sys.loadType(BAppCacheFile.class);

}
