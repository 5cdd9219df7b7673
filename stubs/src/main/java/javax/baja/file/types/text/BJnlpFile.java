// Stand-in for the host framework: a Java Web Start descriptor file (003_javax's file type, while 003 is not in the build).
package javax.baja.file.types.text;

import java.io.File;

import javax.baja.file.BLocalFile;

public class BJnlpFile extends BLocalFile
{
  public BJnlpFile(File file) { super(file); }

  public String getMimeType() { return "application/x-java-jnlp-file"; }
}
