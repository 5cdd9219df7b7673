// Stand-in for the host framework: asks the daemon for a file's bytes.
package com.tridium.platform.daemon.message;

import javax.baja.file.BIFileSpace;
import javax.baja.file.FilePath;

public class GetFileMessage extends DaemonMessage
{
  public GetFileMessage(FilePath path, BIFileSpace space) { super("file?path=" + q(path), "GET"); }
}
