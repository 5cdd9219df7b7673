// Stand-in for the host framework: a licence or certificate with the file that holds it.
package com.tridium.platform.license;

import javax.baja.file.BIFile;

public interface IFileInfo
{
  BIFile getFile();
  /** The file name it has (or gets) on the host. */
  String getInstalledFileName();
  byte[] getBytes() throws Exception;
}
