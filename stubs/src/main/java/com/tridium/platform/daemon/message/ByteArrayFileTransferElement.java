// Stand-in for the host framework: one file (path and bytes) of a file transfer to the daemon.
package com.tridium.platform.daemon.message;

import javax.baja.file.BIFileSpace;
import javax.baja.file.FilePath;

public class ByteArrayFileTransferElement
{
  public ByteArrayFileTransferElement(FilePath path, byte[] bytes, BIFileSpace space) { this.path = path; this.bytes = bytes; }

  public FilePath getPath() { return path; }
  public byte[] getBytes() { return bytes; }

  private final FilePath path;
  private final byte[] bytes;
}
