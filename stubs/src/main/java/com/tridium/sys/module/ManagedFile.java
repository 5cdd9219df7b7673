// Stand-in for the host framework: a file of the installation, with its path under the home directory.
package com.tridium.sys.module;

import java.io.File;

public class ManagedFile
{
  public ManagedFile(File file, String parentPath) { this.file = file; this.parentPath = parentPath; }

  public File getFile() { return file; }
  public String getFileName() { return file.getName(); }
  public String getParentPath() { return parentPath; }

  private final File file;
  private final String parentPath;
}
