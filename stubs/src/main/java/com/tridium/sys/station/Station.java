// Stand-in for the host framework: the running station; shutdown saves it when asked and stops it.
package com.tridium.sys.station;

import javax.baja.sys.Sys;

public final class Station
{
  public static void shutdown(boolean save) throws Exception { shutdown(save, 0); }

  public static void shutdown(boolean save, int exitCode) throws Exception
  {
    if (Sys.getStation() == null) return;
    if (save) Sys.getStation().save();
    Sys.getStation().stop();
  }

  private Station() {}
}
