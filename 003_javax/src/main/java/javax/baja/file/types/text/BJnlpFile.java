/*
 * Types Java Web Start descriptors as data files that carry the BITextFile marker, reporting their
 * MIME type and the standard file.png icon.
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
 * BJnlpFile models a Java Web Start descriptor as the MIME type "application/x-java-jnlp-file".
 */
public class BJnlpFile
  extends BDataFile
  implements BITextFile
{
  public BJnlpFile(BIFileStore store) { super(store); }
  public BJnlpFile() {}
  public BJnlpFile(FilePath path, URL url) { super(path, url); }

  /**
   * The MIME type is an application one even though the class carries the BITextFile marker.
   */
  public String getMimeType() { return "application/x-java-jnlp-file"; }

  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("file.png");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJnlpFile.class);
}
