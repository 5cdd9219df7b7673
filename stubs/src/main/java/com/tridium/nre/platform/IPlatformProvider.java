// Stand-in for the host framework: what the operating system tells the runtime about this machine.
package com.tridium.nre.platform;

public interface IPlatformProvider
{
  boolean isEmbedded();
  String getNetworkSettingsXML() throws Exception;
  int setNetworkSettingsXML(String xml);
  String getHostFileName();
  String[] getAllFileSystemNames();
  long getTotalBytes(String fs);
  long getFreeBytes(String fs);
  long getMaxFileCount(String fs);
  long getCurrentFileCount(String fs);
  long getTotalPhysicalMemoryBytes();
  long getFreePhysicalMemoryBytes();
  int getCurrentCPUUtilization();
  int getOverallCPUUtilization();
  void reboot();
  String getAltArchivePath();
}
