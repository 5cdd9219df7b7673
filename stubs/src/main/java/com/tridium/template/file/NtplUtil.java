// Stand-in for the host framework: where the local template files are kept (~templates of the user home).
package com.tridium.template.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BIFileStore;
import javax.baja.file.FilePath;

public final class NtplUtil
{
  private NtplUtil() {}

  /** The template directory, made when missing. */
  public static BDirectory getTemplateDirectory()
  {
    try
    {
      FilePath p = new FilePath("^templates");
      BIFile d = BFileSystem.INSTANCE.findFile(p);
      return (BDirectory)(d != null ? d : BFileSystem.INSTANCE.makeDir(p));
    }
    catch (IOException e) { throw new IllegalStateException(e); }
  }

  /** The file as a store (its path and streams), for a template file over it. */
  public static BIFileStore store(BIFile f)
  {
    return new BIFileStore()
    {
      public FilePath getFilePath() { return f.getFilePath(); }
      public InputStream getInputStream() throws IOException { return f.getInputStream(); }
      public OutputStream getOutputStream() throws IOException { return f.getOutputStream(); }
    };
  }
}
