// Stand-in for the host framework: a loaded module part: its jar and class loader.
package com.tridium.sys.module;

import java.io.File;

public final class NModule
{
  NModule(File file, ClassLoader loader) { this.file = file; this.loader = loader; }

  public File getFile() { return file; }
  public ClassLoader getClassLoader() { return loader; }

  private final File file;
  private final ClassLoader loader;
}
