/*
 * Types comma separated value files as data files that also carry the BITextFile marker, reporting
 * text/csv and the standard file.png icon, with the class registered through Sys.loadType.
 */
package javax.baja.file.types.text;

import java.net.URL;

import javax.baja.file.BDataFile;
import javax.baja.file.BIFileStore;
import javax.baja.file.FilePath;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BCsvFile models comma separated values as the MIME type "text/csv".
 */
public class BCsvFile
  extends BDataFile
  implements BITextFile
{
  public BCsvFile(BIFileStore store) { super(store); }
  public BCsvFile() {}
  /**
   * Builds the file from a file path and a URL, both handed unchanged to the data file base.
   */
  public BCsvFile(FilePath path, URL url) { super(path, url); }

  /**
   * Get "text/csv".
   */
  public String getMimeType() { return "text/csv"; }

  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("file.png");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCsvFile.class);
}
