// Stand-in for the host framework: a space of files (this machine's, or a remote station's) reached by file paths.
package javax.baja.file;

import java.io.IOException;
import javax.baja.sys.Context;

public abstract class BFileSpace
{
  /** The file at the path, or null when there is none. */
  public abstract BIFile findFile(FilePath path) throws IOException;
  /** The directory at the path, made when missing. */
  public abstract BIFile makeDir(FilePath path, Context cx) throws IOException;
  /** A new empty file at the path. */
  public abstract BIFile makeFile(FilePath path, Context cx) throws IOException;
  public abstract void delete(FilePath path) throws IOException;

  public BIFile makeDir(FilePath path) throws IOException { return makeDir(path, null); }
}
