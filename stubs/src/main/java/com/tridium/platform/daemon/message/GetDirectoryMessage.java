// Stand-in for the host framework: asks the daemon for the entries of a directory.
package com.tridium.platform.daemon.message;

import javax.baja.file.BIFileSpace;
import javax.baja.file.FilePath;

public class GetDirectoryMessage extends XmlResponseMessage
{
  public GetDirectoryMessage(FilePath path, boolean recursive, boolean checksums, boolean sizes, BIFileSpace space)
  {
    super("dir?path=" + q(path) + "&recursive=" + recursive, "GET");
  }
}
