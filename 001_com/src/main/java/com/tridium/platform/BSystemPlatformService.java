/*
 * Declares a platform service's station and host settings and readings as properties, the restart
 * and reboot actions, and default behaviour for the operating-system hooks that subclasses
 * override. Restart goes to Station.restart and reboot to Station.shutdown. Renaming throws.
 * Archives are disabled and handed out as a NullFileArchive. The resource and watchdog hooks do
 * nothing, and the fault check reports no fault.
 */
package com.tridium.platform;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.platform.archive.FileArchive;
import com.tridium.platform.archive.NullFileArchive;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.timezone.BDstSupportLevel;
import com.tridium.sys.resource.ResourceReport;
import com.tridium.sys.station.Station;

/**
 * BSystemPlatformService is the base of the operating system's platform service: station
 * auto-save settings, memory and CPU figures, file systems, restart, reboot and archives.
 */
public abstract class BSystemPlatformService
  extends BPlatformService
{
  public static final Property isStationAutoSaveEnabled = newProperty(0, true, null);
  /**
   * Defaults to one hour, with the MIN facet setting one minute as its lower bound.
   */
  public static final Property stationAutoSaveFrequency = newProperty(0, BRelTime.HOUR, BFacets.make(BFacets.MIN, BRelTime.MINUTE));
  public static final Property stationSaveBackupCount = newProperty(0, 3, null);
  public static final Property allowStationRestart = newProperty(0, true, null);
  public static final Property isServiceReadonly = newProperty(1, false, null);
  public static final Property archiveBackupCount = newProperty(0, 1, null);
  /**
   * These readings default to zero and have setters, so a subclass can publish them as it
   * measures; their units are not fixed here.
   */
  public static final Property numCpus = newProperty(3, 0, null);
  public static final Property currentCpuUsage = newProperty(3, 0, null);
  public static final Property overallCpuUsage = newProperty(3, 0, null);
  public static final Property totalPhysicalMemory = newProperty(3, 0, null);
  public static final Property freePhysicalMemory = newProperty(3, 0, null);
  public static final Property timezoneDayModeSupport = newProperty(3, BDstSupportLevel.DEFAULT, null);
  /**
   * Defaults to an empty BComponent; getFilesystemAttributes returns that container.
   */
  public static final Property filesystemAttributes = newProperty(3, new BComponent(), null);

  public static final Action restartStation = newAction(4, null);
  public static final Action reboot = newAction(4, null);

  public boolean getIsStationAutoSaveEnabled() { return getBoolean(isStationAutoSaveEnabled); }
  /**
   * Looks the slot up by name and casts, so a value of another type in that slot throws
   * ClassCastException.
   */
  public BRelTime getStationAutoSaveFrequency() { return (BRelTime)get("stationAutoSaveFrequency"); }
  /**
   * Reads the count through BNumber rather than getInt(property), so any BNumber stored in the
   * slot is accepted.
   */
  public int getStationSaveBackupCount() { return ((javax.baja.sys.BNumber)get("stationSaveBackupCount")).getInt(); }
  public boolean getAllowStationRestart() { return getBoolean(allowStationRestart); }
  public boolean getIsServiceReadonly() { return getBoolean(isServiceReadonly); }
  public int getArchiveBackupCount() { return getInt(archiveBackupCount); }
  public int getNumCpus() { return getInt(numCpus); }
  public void setNumCpus(int v) { setInt(numCpus, v, null); }
  public int getCurrentCpuUsage() { return getInt(currentCpuUsage); }
  public void setCurrentCpuUsage(int v) { setInt(currentCpuUsage, v, null); }
  public int getOverallCpuUsage() { return getInt(overallCpuUsage); }
  public void setOverallCpuUsage(int v) { setInt(overallCpuUsage, v, null); }
  public int getTotalPhysicalMemory() { return getInt(totalPhysicalMemory); }
  public void setTotalPhysicalMemory(int v) { setInt(totalPhysicalMemory, v, null); }
  public int getFreePhysicalMemory() { return getInt(freePhysicalMemory); }
  public void setFreePhysicalMemory(int v) { setInt(freePhysicalMemory, v, null); }
  public BDstSupportLevel getTimezoneDayModeSupport() { return (BDstSupportLevel)get(timezoneDayModeSupport); }
  public void setTimezoneDayModeSupport(BDstSupportLevel v) { set(timezoneDayModeSupport, v, null); }
  public BComponent getFilesystemAttributes() { return (BComponent)get(filesystemAttributes); }

  /**
   * Fires the action through invoke with no argument and no context instead of calling
   * doRestartStation directly.
   */
  public void restartStation() { invoke(restartStation, null, null); }
  public void reboot() { invoke(reboot, null, null); }

  /** Restarts the station: saves it, stops it and starts it again. */
  public void doRestartStation() throws Exception { Station.restart(); }

  /** The station goes down (saved) as the host goes down; the host itself is rebooted by its own service. */
  public void doReboot() throws Exception { Station.shutdown(true, -99); }
  /**
   * Throws in this base, so only a subclass that overrides it supports renaming a station.
   */
  protected void doRenameAndRestart(BDaemonSession daemon, String oldStationName, String newStationName) throws Exception
  {
    throw new UnsupportedOperationException("renameAndRestart");
  }

  /** The name of a root directory as this operating system writes it. */
  public String makeRootName(String rootDirName) { return rootDirName; }

  /** Null when the station shows no fault. */
  public String checkForStationFault() { return null; }
  /**
   * The base adds nothing to the report and starts no watchdog.
   */
  public void queryResources(ResourceReport rr) {}
  public void startEngineWatchdog() {}

  /**
   * No archive is enabled for any id here; createFileArchive gives a NullFileArchive that drops
   * every file, and extractArchive does nothing.
   */
  public boolean archiveEnabled(String archiveId) { return false; }
  public FileArchive createFileArchive(String archiveId) { return new NullFileArchive(); }
  public void extractArchive(String archiveId) {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSystemPlatformService.class);
}
