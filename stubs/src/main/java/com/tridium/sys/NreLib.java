// Stand-in for the host framework: facts of the host machine, from its system properties.
package com.tridium.sys;

public final class NreLib
{
  /** The model of the host ("niagara.hostModel", else the OS name). */
  public static String getHostModel() { return System.getProperty("niagara.hostModel", System.getProperty("os.name")); }

  private NreLib() {}

  /** The host id of this machine (as Nre gives it). */
  public static String getHostId() { return Nre.getHostId(); }
}
