// Stand-in for the host framework: the running station; shutdown saves it when asked and stops it, restart starts it again.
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

  /** Restarts the running station: saves it, stops it and starts it again (services first). */
  public static void restart() throws Exception
  {
    javax.baja.sys.BStation s = Sys.getStation();
    if (s == null) return;
    shutdown(true);
    com.tridium.sys.Boot.start(s);
  }

  private Station() {}

  // Added for the EdgeIo driver (020): listeners told of each station save.
  public interface SaveListener
  {
    void stationSave() throws Exception;
    void stationSaveOk() throws Exception;
    void stationSaveFail(String cause) throws Exception;
  }

  public static void addSaveListener(SaveListener l) { SAVE_LISTENERS.add(l); }
  public static void removeSaveListener(SaveListener l) { SAVE_LISTENERS.remove(l); }

  /** Tells the listeners before the save and after it, then passes on a failure. */
  public static void save(javax.baja.sys.BStation.Saver saver) throws Exception
  {
    for (SaveListener l : SAVE_LISTENERS) l.stationSave();
    try { if (saver != null) saver.run(); }
    catch (Exception e) { for (SaveListener l : SAVE_LISTENERS) l.stationSaveFail(String.valueOf(e)); throw e; }
    for (SaveListener l : SAVE_LISTENERS) l.stationSaveOk();
  }

  private static final java.util.List<SaveListener> SAVE_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();
}
