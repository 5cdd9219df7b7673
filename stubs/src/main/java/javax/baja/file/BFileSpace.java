// Stand-in for the host framework: a space of files (this machine's, or a remote station's) reached by file paths.
package javax.baja.file;

import java.io.IOException;
import javax.baja.sys.Context;

public abstract class BFileSpace extends javax.baja.sys.BObject
{
  /** The file at the path, or null when there is none. */
  public abstract BIFile findFile(FilePath path) throws IOException;
  /** The directory at the path, made when missing. */
  public abstract BIFile makeDir(FilePath path, Context cx) throws IOException;
  /** The file at the path, made empty when missing. */
  public abstract BIFile makeFile(FilePath path, Context cx) throws IOException;
  public abstract void delete(FilePath path) throws IOException;

  public BIFile makeDir(FilePath path) throws IOException { return makeDir(path, null); }

  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BFileSpace.class);

  /** The store of the file at the path; an error when there is none. */
  public BIFileStore findStore(FilePath path) throws IOException
  {
    BIFile f = findFile(path);
    if (f == null) throw new java.io.FileNotFoundException(path.getBody());
    return new BIFileStore()
    {
      public FilePath getFilePath() { return path; }
      public java.io.InputStream getInputStream() throws IOException { return f.getInputStream(); }
      public java.io.OutputStream getOutputStream() throws IOException { return f.getOutputStream(); }
    };
  }

  /** An error when the user of the context may not read the file at the path. */
  public void checkReadPermission(FilePath path, Context cx)
  {
    javax.baja.user.BUser u = cx == null ? null : cx.getUser();
    BIFile f;
    try { f = u == null ? null : findFile(path); } catch (IOException e) { f = null; }
    if (f instanceof javax.baja.security.BIProtected && !u.getPermissionsFor((javax.baja.security.BIProtected)f).has(javax.baja.security.BPermissions.OPERATOR_READ))
      throw new SecurityException("No read permission on " + path.getBody());
  }
}
