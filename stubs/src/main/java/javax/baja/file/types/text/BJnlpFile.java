// Stand-in for the host framework: a Java Web Start descriptor file (003_javax's file type, while 003 is not in the build).
package javax.baja.file.types.text;

import java.net.URL;

import javax.baja.file.BDataFile;
import javax.baja.file.FilePath;

public class BJnlpFile extends BDataFile
{
  public BJnlpFile() {}
  public BJnlpFile(FilePath path, URL url) { super(path, url); }

  public String getMimeType() { return "application/x-java-jnlp-file"; }
}
