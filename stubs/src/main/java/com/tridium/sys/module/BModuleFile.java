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

  private final FilePath path;
}
