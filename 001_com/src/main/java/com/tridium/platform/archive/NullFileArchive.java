package com.tridium.platform.archive;

import java.io.File;

/**
 * NullFileArchive is the archive of a platform that keeps none: it drops what it is given.
 */
public class NullFileArchive
  implements FileArchive
{
  public void writeFile(File f, String pathName) {}
  public void close() {}
}
