// Stand-in for the host framework: finds the installation's extension jars and module jars.
package com.tridium.sys.module;

import java.util.Collection;

public interface ModulesFileManager
{
  /** The file at that path under the home directory (it may not exist). */
  ManagedFile getExtFile(String path);

  /** The jars under bin/ext of the home directory. */
  Collection<ManagedFile> getExtFiles();
}
