// Stand-in for the host framework: a comma separated values file.
package javax.baja.file.types.text;

import java.net.URL;

import javax.baja.file.BDataFile;
import javax.baja.file.FilePath;

public class BCsvFile extends BDataFile
{
  public BCsvFile() {}
  public BCsvFile(FilePath path, URL url) { super(path, url); }

  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BCsvFile.class);
}
