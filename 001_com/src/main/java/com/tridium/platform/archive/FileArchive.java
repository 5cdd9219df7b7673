package com.tridium.platform.archive;

import java.io.File;

/**
 * FileArchive collects files under path names and is finished by close.
 */
public interface FileArchive
{
  void writeFile(File f, String pathName);
  void close();
}
