// Stand-in for the host framework: the local file system; a jar file is a module file.
package javax.baja.file;

import com.tridium.sys.module.BModuleFile;
import java.io.File;
import java.io.IOException;
import javax.baja.sys.Context;

public class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  public FilePath localFileToPath(File file) { return new FilePath("file", file.getAbsolutePath().replace('\\', '/')); }

  public File pathToLocalFile(FilePath path) { return new File(path.getBody()); }

  /** The directory at the path, made when missing. */
  public BIFile makeDir(FilePath path, Context cx) throws IOException
  {
    File dir = pathToLocalFile(path);
    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot make " + dir);
    return makeFile(dir);
  }

  /** The file at that local path. */
  public BIFile makeFile(File file)
  {
    FilePath path = localFileToPath(file);
    if (file.getName().endsWith(".jar")) return new BModuleFile(path);
    return new BIFile()
    {
      public FilePath getFilePath() { return path; }
      public String getFileName() { return file.getName(); }
      public boolean isDirectory() { return file.isDirectory(); }
    };
  }
}
