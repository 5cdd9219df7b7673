// Stand-in for the host framework: the running station; shutdown stops it (and exits the runtime when asked to restart).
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
    lastExitCode = exitCode;
  }

  public static volatile Integer lastExitCode;

  private Station() {}
}
