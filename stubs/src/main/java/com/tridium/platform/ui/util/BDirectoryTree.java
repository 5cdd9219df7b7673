// Stand-in for the host framework: a tree of directories.
package com.tridium.platform.ui.util;

import javax.baja.ui.BWidget;

public class BDirectoryTree extends BWidget
{
  /** The directories the tree shows. */
  public static class DirectoryTreeModel {}
}
