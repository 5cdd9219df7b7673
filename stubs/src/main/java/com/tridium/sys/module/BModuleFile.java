// Stand-in for the host framework: a module jar file.
package com.tridium.sys.module;

import java.io.File;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;

public class BModuleFile
  implements BIFile
{
  public BModuleFile(FilePath path) { this.path = path; }

  public FilePath getFilePath() { return path; }
  public String getFileName() { return new File(path.getBody()).getName(); }
  public boolean isDirectory() { return false; }
  public java.io.InputStream getInputStream() throws java.io.IOException { return new java.io.FileInputStream(path.getBody()); }
  public java.io.OutputStream getOutputStream() throws java.io.IOException { return new java.io.FileOutputStream(path.getBody()); }

  private final FilePath path;
}
