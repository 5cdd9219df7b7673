/*
 * Monitors the resources of a QNX host and turns them into read-only properties and a station
 * fault key. loadPlatformServiceProperties loads the native library, clears the RAM disk, and
 * builds one filesystem attribute slot per mount, remembering which slot is the RAM disk. doPoll
 * then refreshes memory and CPU values on every call, and refreshes disk and descriptor counts at
 * most every 15 seconds; checkForStationFault reads these values to return the first fault found.
 * The failure reboot limits are kept in step with the daemon's daemon.properties file in both
 * directions: changed() marks local edits for doSavePlatformServiceProperties to send, and doPoll
 * reloads edits made to the file. The allowRebootLimitUpdate and rebootLimitUpdated flags keep the
 * two directions from echoing each other.
 */
package com.tridium.platform.qnx;

import com.tridium.nre.platform.IPlatformProvider;
import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.nre.platform.PlatformUtil;
import com.tridium.platform.BFilesystemAttributes;
import com.tridium.platform.BPlatform;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.SystemFilePaths;
import com.tridium.platform.archive.FileArchive;
import com.tridium.platform.archive.NullFileArchive;
import com.tridium.platform.archive.ZipArchive;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.LocalSessionUtil;
import com.tridium.platform.daemon.message.StartAppMessage;
import com.tridium.platform.daemon.message.UpdateRebootLimitsMessage;
import com.tridium.platform.daemon.message.UpdateStationMessage;
import com.tridium.platform.daemon.message.XmlResponseMessage;
import com.tridium.platform.timezone.BDstSupportLevel;
import com.tridium.sys.resource.ResourceReport;
import com.tridium.sys.station.Station;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.baja.agent.AgentList;
import javax.baja.data.BIDataValue;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.FileUtil;
import javax.baja.spy.Spy;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * QNX implementation of the system platform service.  It monitors
 * system resources (memory, heap, disk, RAM disk, file descriptors,
 * metaspace), supports rebooting the system and provides archive
 * support backed by a RAM disk.
 */
public class BSystemPlatformServiceQnx
  extends BSystemPlatformService
{          
////////////////////////////////////////////////////////////////
// properties
////////////////////////////////////////////////////////////////

  public static final Property stationAutoSaveFrequency = 
          newProperty(Flags.READONLY, BRelTime.DAY, BSystemPlatformService.stationAutoSaveFrequency.getFacets());
  /**
   * Like the auto-save frequency declared just above, which keeps the inherited facets but
   * defaults to one day, this backup count is redeclared read-only, here with a default of 0.
   */
  public static final Property stationSaveBackupCount = newProperty(Flags.READONLY, 0, null);

  //  serialNumber
  public static final Property serialNumber = newProperty(Flags.TRANSIENT | Flags.READONLY, "", null);
    
  /**
   * Filled by loadPlatformServiceProperties from the first line of /sys/info/serialnum, or "N/A"
   * when that file cannot be read or is empty.
   */
  public String getSerialNumber() { return getString(serialNumber); }
  public void setSerialNumber(String v) { setString(serialNumber, v, null); }  

  //  hardwareRevision
  public static final Property hardwareRevision = newProperty(Flags.TRANSIENT | Flags.READONLY, "", null);
    
  /**
   * Filled by loadPlatformServiceProperties from the first line of /sys/info/sysrev, or "N/A" when
   * it cannot be read or is empty.
   */
  public String getHardwareRevision() { return getString(hardwareRevision); }
  public void setHardwareRevision(String v) { setString(hardwareRevision, v, null); }  

  //  ramDiskSize
  public static final Property ramDiskSize = newProperty(Flags.TRANSIENT | Flags.READONLY, -1, null);
    
  /**
   * Set in megabytes, rounded up, from the RAM disk's total kilobytes; it stays -1 when no mount
   * matches. createFileArchive and extractArchive treat only the value 0 as "no RAM disk", so the
   * default -1 does not disable archiving.
   */
  public int getRamDiskSize() { return getInt(ramDiskSize); }
  public void setRamDiskSize(int v) { setInt(ramDiskSize, v, null); }  

  //  minFreeRamDiskPercentage
  public static final Property minFreeRamDiskPercentage = newProperty(0, 5, 
      BFacets.make("units", BUnit.getUnit("percent"), "min", BInteger.make(0), "max", BInteger.make(100)));
    
  /**
   * Percentage from 0 to 100, default 5, that isLowRamDisk compares with the RAM disk's free
   * share.
   */
  public int getMinFreeRamDiskPercentage() { return getInt(minFreeRamDiskPercentage); }
  public void setMinFreeRamDiskPercentage(int v) { setInt(minFreeRamDiskPercentage, v, null); }

  //  lowRamDiskSpace
  public static final Property lowRamDiskSpace = newProperty(Flags.TRANSIENT | Flags.READONLY, false, null);
    
  /**
   * Written by isLowRamDisk on each check; its previous value makes the warning log only when the
   * state turns low.
   */
  public boolean getLowRamDiskSpace() { return getBoolean(lowRamDiskSpace); }
  public void setLowRamDiskSpace(boolean v) { setBoolean(lowRamDiskSpace, v, null); }

  //  minFreeHeap
  public static final Property minFreeHeap = newProperty(Flags.READONLY, 8, null);
    
  /**
   * Megabytes, default 8; isLowJavaHeap multiplies by 1024*1024, and a value of 0 turns the heap
   * check off.
   */
  public int getMinFreeHeap() { return getInt(minFreeHeap); }
  public void setMinFreeHeap(int v) { setInt(minFreeHeap, v, null); }

  //  lowHeap
  public static final Property lowHeap = newProperty(Flags.TRANSIENT | Flags.READONLY, false, null);
    
  /**
   * Written by isLowJavaHeap; its earlier value limits the warning to the first low reading.
   */
  public boolean getLowHeap() { return getBoolean(lowHeap); }
  public void setLowHeap(boolean v) { setBoolean(lowHeap, v, null); }

  //  freeHeap
  public static final Property freeHeap = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);
    
  /**
   * Whole megabytes of Runtime.freeMemory(), truncated; for example 3,500,000 bytes gives 3.
   */
  public int getFreeHeap() { return getInt(freeHeap); }
  public void setFreeHeap(int v) { setInt(freeHeap, v, null); }  

  //  maxHeap
  public static final Property maxHeap = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);
    
  /**
   * Whole megabytes of Runtime.maxMemory(); isLowJavaHeap only judges free heap once the total
   * heap has grown to at least this size.
   */
  public int getMaxHeap() { return getInt(maxHeap); }
  public void setMaxHeap(int v) { setInt(maxHeap, v, null); }

  //  minFreeDiskPercentage
  public static final Property minFreeDiskPercentage = newProperty(0, 10, 
      BFacets.make("units", BUnit.getUnit("percent"), "min", BInteger.make(0), "max", BInteger.make(100)));
    
  /**
   * Default 10 percent; isLowDisk applies it only to the first filesystem in the provider's list.
   */
  public int getMinFreeDiskPercentage() { return getInt(minFreeDiskPercentage); }
  public void setMinFreeDiskPercentage(int v) { setInt(minFreeDiskPercentage, v, null); }

  //  lowDiskSpace
  public static final Property lowDiskSpace = newProperty(Flags.TRANSIENT | Flags.READONLY, false, null);
    
  /**
   * Written by isLowDisk; its earlier value keeps the warning to one log per transition into the
   * low state.
   */
  public boolean getLowDiskSpace() { return getBoolean(lowDiskSpace); }
  public void setLowDiskSpace(boolean v) { setBoolean(lowDiskSpace, v, null); }

  //  minFreeFileDescriptors
  public static final Property minFreeFileDescriptors = newProperty(0, 50, 
      BFacets.make("min", BInteger.make(50)));
    
  /**
   * Default 50; isFdUsageHigh reports a fault when the maximum minus the open count falls below
   * this value.
   */
  public int getMinFreeFileDescriptors() { return getInt(minFreeFileDescriptors); }
  public void setMinFreeFileDescriptors(int v) { setInt(minFreeFileDescriptors, v, null); }

  //  openFileDescriptors
  public static final Property openFileDescriptors = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);
    
  /**
   * Native count, refreshed at load and by doPoll at most every 15 seconds, so it can lag the real
   * value by up to that long.
   */
  public int getOpenFileDescriptors() { return getInt(openFileDescriptors); }
  public void setOpenFileDescriptors(int v) { setInt(openFileDescriptors, v, null); }

  //  maxOpenFileDescriptors
  public static final Property maxOpenFileDescriptors = newProperty(Flags.TRANSIENT | Flags.READONLY, 1000, null);
    
  /**
   * Stays at 1000 until loadPlatformServiceProperties replaces it with the native maximum.
   */
  public int getMaxOpenFileDescriptors() { return getInt(maxOpenFileDescriptors); }
  public void setMaxOpenFileDescriptors(int v) { setInt(maxOpenFileDescriptors, v, null); }

  //  tooManyOpenFiles
  public static final Property tooManyOpenFiles = newProperty(Flags.TRANSIENT | Flags.READONLY, false, null);
    
  /**
   * Written by isFdUsageHigh; also reported indirectly through the "fd.open"/"fd.max" resource
   * entries.
   */
  public boolean getTooManyOpenFiles() { return getBoolean(tooManyOpenFiles); }
  public void setTooManyOpenFiles(boolean v) { setBoolean(tooManyOpenFiles, v, null); }

  //  lowAvailableFiles
  public static final Property lowAvailableFiles = newProperty(Flags.TRANSIENT | Flags.READONLY, false, null);
    
  /**
   * Written by isFileCountHigh, which looks at the first filesystem only.
   */
  public boolean getLowAvailableFiles() { return getBoolean(lowAvailableFiles); }
  public void setLowAvailableFiles(boolean v) { setBoolean(lowAvailableFiles, v, null); }

  //  minAvailableFiles
  public static final Property minAvailableFiles = newProperty(Flags.TRANSIENT | Flags.READONLY, 50, 
      BFacets.make("min", BInteger.make(50)));
    
  /**
   * Default and facet minimum are both 50; isFileCountHigh compares the remaining file slots with
   * it.
   */
  public int getMinAvailableFiles() { return getInt(minAvailableFiles); }
  public void setMinAvailableFiles(int v) { setInt(minAvailableFiles, v, null); }

  //  minFreePhysicalMemory
  public static final Property minFreePhysicalMemory = newProperty(0, 1024, 
      BFacets.make("min", BInteger.make(512)));
    
  /**
   * Kilobytes, default 1024 with a facet minimum of 512, compared in isLowMemory with the free
   * physical memory, which is also kept in kilobytes.
   */
  public int getMinFreePhysicalMemory() { return getInt(minFreePhysicalMemory); }
  public void setMinFreePhysicalMemory(int v) { setInt(minFreePhysicalMemory, v, null); }

  //  lowMemory
  public static final Property lowMemory = newProperty(Flags.TRANSIENT | Flags.READONLY, false, null);
    
  /**
   * Written by isLowMemory; its earlier value keeps the warning to one log per low episode.
   */
  public boolean getLowMemory() { return getBoolean(lowMemory); }
  public void setLowMemory(boolean v) { setBoolean(lowMemory, v, null); }

  //  lowMetaSpace
  public static final Property lowMetaSpace = newProperty(Flags.TRANSIENT | Flags.READONLY, false, null);
    
  /**
   * Written by isLowMetaSpace, the last check run by checkForStationFault.
   */
  public boolean getLowMetaSpace() { return getBoolean(lowMetaSpace); }
  public void setLowMetaSpace(boolean v) { setBoolean(lowMetaSpace, v, null); }

  //  failureRebootLimit
  public static final Property failureRebootLimit = newProperty(Flags.TRANSIENT | Flags.READONLY, 3,
    BFacets.make(
      new String[] { "min" },
      new BIDataValue[] { BInteger.make(1) }));

  /**
   * Mirrored with the failureRebootLimit key of daemon.properties: edits made here after loading
   * are sent by doSavePlatformServiceProperties, and edits to the file are read by doPoll.
   */
  public int getFailureRebootLimit()
  {
    return getInt(failureRebootLimit);
  }

  public void setFailureRebootLimit(int v)
  {
    setInt(failureRebootLimit, v, null);
  }

  //  failureRebootLimitPeriod
  public static final Property failureRebootLimitPeriod = newProperty(Flags.TRANSIENT | Flags.READONLY, 
      BRelTime.makeMinutes(10),
      BFacets.make(
        new String[] { "units", "min", "showSeconds" },
        new BIDataValue[] 
        {
          BUnit.getUnit("minute"),
          BRelTime.make(0L),
          BBoolean.FALSE
        }));

  /**
   * Stored as a BRelTime here, while daemon.properties holds the same period as a count of
   * milliseconds; the default of 10 minutes equals 600000 there.
   */
  public BRelTime getFailureRebootLimitPeriod()
  {
    return (BRelTime)get(failureRebootLimitPeriod);
  }

  public void setFailureRebootLimitPeriod(BRelTime v)
  {
    set(failureRebootLimitPeriod, v, null);
  }

  /**
   * @return the Type for this Object
   */
  @Override
  public Type getType() { return TYPE; }
  /**
   * Loaded once per class; getType returns it for every instance.
   */
  public static final Type TYPE = Sys.loadType(BSystemPlatformServiceQnx.class);
  
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Public no arg constructor.
   */
  public BSystemPlatformServiceQnx()
  {
      // QNX instances report full daylight-saving support for timezone handling.
      setTimezoneDayModeSupport(BDstSupportLevel.full);
  }
  
////////////////////////////////////////////////////////////////
// BService
////////////////////////////////////////////////////////////////

  /**
   * serviceStarted
   */
  @Override
  public void serviceStarted() throws Exception { super.serviceStarted(); }
  
  /**
   * serviceStopped
   */
  @Override
  public void serviceStopped() throws Exception { super.serviceStopped(); }

////////////////////////////////////////////////////////////////
// BSystemPlatformServiceQnx
////////////////////////////////////////////////////////////////

  /**
   * Return true if the service supports the current platform, false otherwise.
   * Returns false by default.
   */
  public boolean isValidPlatform() { return false; }
     
  /**
   * Update platform information.
   */
  @Override
  public void loadPlatformServiceProperties()
  {
    // The inherited properties load first; everything below needs the native library, so it is
    // skipped if that library fails to load.
    super.loadPlatformServiceProperties();

    // On failure fileSystems and filesystemProps stay null, and the disk, RAM-disk and file-count
    // checks then return false.
    if (!loadLibraries()) return;
    
    IPlatformProvider platformProvider = AccessController.doPrivileged(
      (PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);
    
    // Old RAM disk files are deleted before the filesystems are measured, so the free space
    // recorded below is taken after the cleanup.
    initRamDisk();
      
    // Any existing attribute slots are removed before rebuilding, so calling this again does not
    // leave duplicate or stale entries.
    fileSystems = platformProvider.getAllFileSystemNames();
    filesystemProps = new Property[fileSystems.length];
    getFilesystemAttributes().removeAll();
    for (int i = 0; i < fileSystems.length; i++)
    {
      // Sizes are turned from bytes to kilobytes; the file counts come straight from the provider.
      BFilesystemAttributes attrs = new BFilesystemAttributes(platformProvider.getTotalBytes(fileSystems[i]) / 1024L,
                                                              platformProvider.getFreeBytes(fileSystems[i]) / 1024L,
                                                              platformProvider.getMaxFileCount(fileSystems[i]),
                                                              platformProvider.getCurrentFileCount(fileSystems[i]));
      // Any mount whose name contains "/aram0" is taken as the RAM disk; if several match, the
      // last index wins.
      if (fileSystems[i].contains("/aram0"))
      {
        attrs.setIsRamDisk(true);
        ramFsNdx = i;
        // Kilobytes to megabytes plus one: a 65536 KB RAM disk gives 64 + 1 = 65.
        setRamDiskSize((int)(attrs.getTotalSpace() / 1024L) + 1); // round up
      }
      // Paths contain characters such as '/', so they are escaped to form slot names.
      // filesystemProps[i] keeps the slot handle for fileSystems[i], and doPoll and the checks
      // depend on that matching order.
      filesystemProps[i] = getFilesystemAttributes().add(SlotPath.escape(fileSystems[i]), attrs, Flags.TRANSIENT | Flags.READONLY);
    }

    // Physical memory is kept in kilobytes, the same unit as minFreePhysicalMemory.
    setTotalPhysicalMemory((int)(platformProvider.getTotalPhysicalMemoryBytes() / 1024L));
    setFreePhysicalMemory((int)(platformProvider.getFreePhysicalMemoryBytes() / 1024L));
    setCurrentCpuUsage(platformProvider.getCurrentCPUUtilization());
    setOverallCpuUsage(platformProvider.getOverallCPUUtilization());
    setNumCpus(Runtime.getRuntime().availableProcessors());
    setFreeHeap((int)(Runtime.getRuntime().freeMemory() / (1024L * 1024L)));
    setMaxHeap((int)(Runtime.getRuntime().maxMemory() / (1024L * 1024L)));
    setHardwareRevision(getQNXSystemInfo("/sys/info/sysrev", "N/A"));
    setSerialNumber(getQNXSystemInfo("/sys/info/serialnum", "N/A"));  
    // Both descriptor values come from the native library loaded above.
    setMaxOpenFileDescriptors(getMaxOpenFds());
    setOpenFileDescriptors(getFdUsageCount());
    
    // Cached here; doPoll syncs daemon.properties only when a local daemon session was available
    // at load time.
    localDaemonSessionAvailable = LocalSessionUtil.localDaemonIsAvailable();
  }

  /**
   * Save platform information.
   */
  @Override
  public void doSavePlatformServiceProperties()
    throws Exception
  {
    // A service that is not running saves nothing, including pending reboot-limit changes.
    if (!isRunning()) return;

    super.doSavePlatformServiceProperties();

    checkPropertiesLoaded();

    // Set by changed() when either reboot-limit property was edited after loading.
    if (rebootLimitUpdated)
    {
      // While this is false, changed() ignores reboot-limit edits.
      allowRebootLimitUpdate = false;
      BDaemonSession daemonSession = LocalSessionUtil.getLocalSession();
      RebootLimits limits = new RebootLimits(getFailureRebootLimit(), getFailureRebootLimitPeriod());
      // A non-null text means the daemon rejected the update; it is thrown, and rebootLimitUpdated
      // stays true.
      String msg = daemonSession.getErrorText(new UpdateRebootLimitsMessage(limits.limit, limits.period));
      if (msg != null)
        throw new BajaRuntimeException(msg);
      allowRebootLimitUpdate = true;
      try
      {
        // Records the file's current modification time as already seen, so doPoll does not treat
        // it as a new external edit and reload the limits just sent.
        lastDaemonPropertiesReload = AccessController.doPrivileged((PrivilegedExceptionAction<Long>) () -> daemonPropertiesFile.lastModified());
      }
      catch (PrivilegedActionException pae)
      {
        throw new BajaRuntimeException(pae);
      }
      rebootLimitUpdated = false;
    }
  }

  /**
   * Reading most values during a poll here, because
   * they are necessary for fault checking.
   */
  @Override
  public void doPoll(Context cx)
  {
    // Polls do nothing until the service runs and the native library is loaded.
    if (!isRunning()) return;

    if (!loadLibraries()) return;
    
    IPlatformProvider platformProvider = AccessController.doPrivileged(
      (PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);
    
    // Memory, CPU and free heap are read on every poll because the fault checks use them.
    setFreePhysicalMemory((int)(platformProvider.getFreePhysicalMemoryBytes() / 1024L));
    setCurrentCpuUsage(platformProvider.getCurrentCPUUtilization());
    setOverallCpuUsage(platformProvider.getOverallCPUUtilization());
    setFreeHeap((int)(Runtime.getRuntime().freeMemory() / (1024L * 1024L)));
       
    // A poll whose context facets hold resourceOnly=true stops after these cheap values. It skips
    // the inherited poll, the disk refresh and the daemon.properties sync.
    if (cx != null && cx.getFacets().getb("resourceOnly", false))
      return;
    
    super.doPoll(cx);
    
    // We don't need to check these as often as other stats, once
    // every 15 seconds should be enough
    long fileCheck = Clock.ticks();
    // Clock.ticks() counts milliseconds, so this runs when more than 15000 ms have passed;
    // lastFileCheck is static, so all instances share one timer.
    if ((fileCheck - lastFileCheck) > 15000L)
    {
      lastFileCheck = fileCheck;

      // Update the disk info
      if (fileSystems != null)
      {
        // filesystemProps[i] was created for fileSystems[i] at load time, so index i selects the
        // matching attribute slot.
        for (int i = 0; i < fileSystems.length; i++)
        {
          BFilesystemAttributes attrs = (BFilesystemAttributes)getFilesystemAttributes().get(filesystemProps[i]);
          attrs.setFreeSpace(platformProvider.getFreeBytes(fileSystems[i]) / 1024L);
          attrs.setCurrentFileCount((int) platformProvider.getCurrentFileCount(fileSystems[i]));
        }
      }      
      setOpenFileDescriptors(getFdUsageCount());
    }
    
    // Skipped while a local reboot-limit edit is still waiting to be saved, so the file cannot
    // overwrite it.
    if (localDaemonSessionAvailable && !rebootLimitUpdated)
    {      
      long lastDaemonPropertiesModifiedTime;
      try
      {
        lastDaemonPropertiesModifiedTime = AccessController.doPrivileged((PrivilegedExceptionAction<Long>)() -> daemonPropertiesFile.lastModified());
      }
      catch (PrivilegedActionException pae)
      {
        throw new BajaRuntimeException(pae);
      }
      // lastDaemonPropertiesReload starts at -1, so the first poll after start reads the file
      // once.
      if (lastDaemonPropertiesReload != lastDaemonPropertiesModifiedTime)
      {
        // The current values act as defaults, so a missing key leaves that limit as it is.
        int failureRebootLimit = getFailureRebootLimit();
        long failureRebootLimitPeriod = getFailureRebootLimitPeriod().getMillis();
        Properties daemonProperties;
        try
        {
          // Any read error is swallowed and an empty Properties is returned, which leaves both
          // limits unchanged.
          daemonProperties = AccessController.doPrivileged((PrivilegedExceptionAction<Properties>)() -> {
            Properties properties = new Properties();
            try 
            {
              try (FileInputStream daemonPropertiesInput = new FileInputStream(daemonPropertiesFile))
              {
                properties.load(daemonPropertiesInput);
              }
            }
            catch (Exception ignored) {}
            return properties;
          });
        }
        catch (PrivilegedActionException pae)
        {
          throw new BajaRuntimeException(pae);
        }
        // A value that does not parse as a number is ignored and the current limit is kept.
        try { failureRebootLimit = Integer.valueOf(daemonProperties.getProperty("failureRebootLimit", String.valueOf(failureRebootLimit))); } catch (NumberFormatException ignored) {}
        // Read as milliseconds: "300000" becomes a period of 5 minutes.
        try { failureRebootLimitPeriod = Long.valueOf(daemonProperties.getProperty("failureRebootLimitPeriod", String.valueOf(failureRebootLimitPeriod))); } catch (NumberFormatException ignored) {}
        // Properties are only written when a value actually differs, which avoids extra change
        // events.
        if ((failureRebootLimit != getFailureRebootLimit()) || (failureRebootLimitPeriod != getFailureRebootLimitPeriod().getMillis()))
        {
          if (BPlatform.log.isLoggable(Level.FINE))
            BPlatform.log.log(Level.FINE, "daemon.properties modification found, updating Station failure reboot limits");
          // Disabling updates stops changed() from marking these file-driven sets as local edits
          // that would then be sent back to the daemon.
          allowRebootLimitUpdate = false;
          setFailureRebootLimit(failureRebootLimit);
          setFailureRebootLimitPeriod(BRelTime.make(failureRebootLimitPeriod));
          allowRebootLimitUpdate = true;
        }
        // The modification time is remembered even when nothing changed, so the file is only
        // parsed again after its next change.
        lastDaemonPropertiesReload = lastDaemonPropertiesModifiedTime;
      }
    }
  }
  
  /**
   * Prefixes a slash, so "data" becomes "/data".
   */
  public String makeRootName(String rootDirName)
  {
    return "/" + rootDirName;
  }

  /**
   * Restart the Station.
   */
  public final void doRestartStation()
    throws Exception
  {
    // When station restarts are not allowed, a restart request becomes a full OS reboot.
    if (getAllowStationRestart())
      super.doRestartStation();
    else
      doReboot();
  }
    
  /**
   * Reboot the OS.
   */
  public final void doReboot()
    throws Exception
  {
    // Returns at once; the shutdown runs on its own thread.
    new Thread("BSystemPlatformService::doReboot")
      {
        public void run()
        {
          boolean manualReboot = false;
          // Waits about three seconds first; an interrupt only ends the wait early.
          try { Thread.sleep(3000); }
          catch (InterruptedException e) { }
          try 
          {
            // Only a checked exception from the shutdown, wrapped as PrivilegedActionException,
            // leads to rebootManually.
            AccessController.doPrivileged(
              (PrivilegedExceptionAction<Void>)() -> { Station.shutdown(true, -99); return null; });
          }
          catch (PrivilegedActionException e) 
          {
            manualReboot = true;
            BPlatform.log.log(Level.SEVERE, "Station shutdown failed, rebooting manually", e.getException());
          }
          if (manualReboot)
            rebootManually();
        }
      }.start();
  }

  /**
   * To be used when the Station shutdown failed: shut down the
   * station directly and reboot through the platform provider.
   */
  private void rebootManually()
  {
    try 
    {
      // Failures are logged and the reboot is attempted anyway.
      Station.shutdown(false); 
    }
    catch(Exception e) 
    {
      BPlatform.log.log(Level.SEVERE, "Failed to shutdown station", e);
    }

    try 
    { 
      // Reboots through the platform provider; any exception is only logged.
      AccessController.doPrivileged(
        (PrivilegedAction<Void>)() -> { PlatformUtil.getPlatformProvider().reboot(); return null; });
    }
    catch (Exception pae) 
    {
      BPlatform.log.log(Level.SEVERE, "Failed to execute QNX shutdown command", pae);
    }
  }
  
///////////////////////////////////////////////////////////////////////////
// BSystemPlatformServiceQnx
///////////////////////////////////////////////////////////////////////////
 
  // Check heap free space, true if Java heap is running low
  protected boolean isLowJavaHeap()
  {
    // Megabytes to bytes: the default 8 gives 8,388,608 bytes.
    long minFreeBytes = getMinFreeHeap() * 1024L * 1024L;
    long maxHeapBytes = getMaxHeap() * 1024L * 1024L;

    boolean lowHeap = false;
    boolean wasLowHeap = getLowHeap();
    long total = Runtime.getRuntime().totalMemory();
    // While the total heap is below the maximum the JVM can still grow the heap, so free space is
    // not judged yet. With a 256 MB maximum and a 128 MB total the result is not low whatever is
    // free; a minimum of 0 also means not low.
    if ((minFreeBytes == 0) || (total < maxHeapBytes))
      lowHeap = false;
    else
    {
      long heapFree = Runtime.getRuntime().freeMemory();
      if (heapFree < minFreeBytes)
      {
        if (BPlatform.log.isLoggable(Level.FINE))
          BPlatform.log.fine("Low Heap Monitor forcing GC, heapFree " + heapFree + " < minFree " + minFreeBytes);
        // The heap is only called low if it is still under the minimum after a forced garbage
        // collection, so uncollected garbage alone does not raise it.
        System.gc();
        heapFree = Runtime.getRuntime().freeMemory();
        if (heapFree < minFreeBytes)
        {
          lowHeap = true;
          // The warning is logged only on the change from not-low to low.
          if (!wasLowHeap)
          {
            try { BPlatform.log.warning("Low Heap: heapFree " + heapFree + " < minFree " + minFreeBytes); }
            catch (Exception e) { e.printStackTrace(); }
          }
        }
      }
      if (BPlatform.log.isLoggable(Level.FINE))
        BPlatform.log.fine("Low Heap Monitor: heapFree " + heapFree + " minFree " + minFreeBytes);
    }
    setLowHeap(lowHeap);
    return lowHeap;
  }

  // Check RAM disk free space, true if RAM disk is running low
  protected boolean isLowRamDisk()
  {
    // False when no filesystems were loaded or no mount matched the RAM disk name.
    if ((filesystemProps == null) || (ramFsNdx < 0))
      return false;

    int minFreePercent = getMinFreeRamDiskPercentage();

    BFilesystemAttributes attrs = (BFilesystemAttributes)getFilesystemAttributes().get(filesystemProps[ramFsNdx]);
    // Integer percentage: 2048 KB free of 65536 KB gives 204800 / 65536 = 3, which is below the
    // default 5.
    int percentFree = (int)((attrs.getFreeSpace() * 100L) / attrs.getTotalSpace());

    boolean lowDisk;

    // A free size of 0 is treated as not low.
    if ((attrs.getFreeSpace() > 0) && (percentFree < minFreePercent))
    {
      lowDisk = true;

      if (!getLowRamDiskSpace())
      {
        try { BPlatform.log.warning("Low RAM Disk Space: " + percentFree + "% free, minimum " + minFreePercent + "%"); }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    else
    {
      lowDisk = false;
    }

    setLowRamDiskSpace(lowDisk);
    return lowDisk;
  }
  
  //Check hard drive free space, true if platform is running low
  protected boolean isLowDisk()
  {
    if (filesystemProps == null)
      return false;

    int minFreePercent = getMinFreeDiskPercentage();

    // Index 0 is the first name returned by getAllFileSystemNames; no other mount is checked here.
    BFilesystemAttributes attrs = (BFilesystemAttributes)getFilesystemAttributes().get(filesystemProps[0]);
    int percentFree = (int) ((attrs.getFreeSpace() * 100L) / attrs.getTotalSpace());

    boolean lowDisk;

    if ((attrs.getFreeSpace() > 0) && (percentFree < minFreePercent))
    {
      lowDisk = true;

      if (!getLowDiskSpace())
      {
        try { BPlatform.log.warning("Low Disk Space " + percentFree + "% free, minimum " + minFreePercent + "%"); }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    else
    {
      lowDisk = false;
    }

    setLowDiskSpace(lowDisk);
    return lowDisk;
  }

  // Check the file descriptor table, true if table is almost full
  //    and we are running out of file descriptor slots
  private boolean isFdUsageHigh()
  {
    int used = getOpenFileDescriptors();
    int max = getMaxOpenFileDescriptors();
    int min = getMinFreeFileDescriptors();

    boolean tooMany;

    // A negative count is never high. With max 1000, used 960 and min 50, the gap of 40 is below
    // 50, so the result is true.
    if ((used >= 0) && (max - used < min))
    {
      tooMany = true;

      if (!getTooManyOpenFiles())
      {
        try { BPlatform.log.warning("Too many open files or sockets: " + used + " in use, maximum available is " + max); }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    else
    {
      tooMany = false;
    }

    setTooManyOpenFiles(tooMany);
    return tooMany;
  }

  //Check the file table, true if table is almost full
  // and we are running out of file slots
  private boolean isFileCountHigh()
  {
    if (filesystemProps == null)
      return false;

    int minFiles = getMinAvailableFiles();

    BFilesystemAttributes attrs = (BFilesystemAttributes) getFilesystemAttributes().get(filesystemProps[0]);

    long maxFiles = attrs.getMaxFileCount();
    long currentFiles = attrs.getCurrentFileCount();

    boolean tooManyFiles;

    // With max 10000 files, 9980 current and a minimum of 50, the gap of 20 is below 50 and a
    // fault is raised; a negative count is ignored.
    if ((currentFiles >= 0) && (maxFiles - currentFiles < minFiles))
    {
      tooManyFiles = true;

      if (!getLowAvailableFiles())
      {
        try { BPlatform.log.warning("Too many files: " + currentFiles + " on file system: " + fileSystems[0] 
                                  + ", maximum available is " + maxFiles); 
            } 
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    else
    {
      tooManyFiles = false;
    }

    setLowAvailableFiles(tooManyFiles);
    return tooManyFiles;
  }

  // Check system memory, true if platform is running low
  private boolean isLowMemory()
  {
    int free = getFreePhysicalMemory();
    int min = getMinFreePhysicalMemory();

    boolean lowMem;

    // Free memory of 0 is not treated as low; 800 KB free against the default 1024 KB is low.
    if ((free > 0) && (free < min))
    {
      lowMem = true;

      if (!getLowMemory())
      {
        try { BPlatform.log.warning("Low System Memory " + free + "KB available"); }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    else
    {
      lowMem = false;
    }

    setLowMemory(lowMem);
    return lowMem;
  }

  // Check meta space free size, true if metaspace size is low
  private boolean isLowMetaSpace()
  {
    // minimum free percentage from the system property, 5 by default
    int minPercentage = AccessController.doPrivileged(
      (PrivilegedAction<Integer>) () -> Integer.getInteger("niagara.minMetaSpacePercentage", 5));

    // If no pool is named "Metaspace", freePercentage stays at 100 and the result is never low.
    int freePercentage = 100;
    long freeMetaspaceKB = 0;

    // A configured percentage outside 0 to 100 falls back to 5.
    if ((minPercentage < 0) || (minPercentage > 100))
    {
      minPercentage = 5;
    }

    List<MemoryPoolMXBean> poolList = ManagementFactory.getMemoryPoolMXBeans();

    for (MemoryPoolMXBean pool : poolList)
    {
      if ( pool.getName().equalsIgnoreCase("Metaspace") )
      {
        long maxMetaspaceBytes = pool.getUsage().getMax();
        long currentMetaspaceBytes = pool.getUsage().getUsed();
        long freeMetaspaceBytes = maxMetaspaceBytes - currentMetaspaceBytes;
        // Integer percentage of the pool's maximum: 3 MB free of a 100 MB maximum gives 3, below
        // the default 5.
        freePercentage = (int)((freeMetaspaceBytes * 100L) / maxMetaspaceBytes);
        freeMetaspaceKB = freeMetaspaceBytes / 1024;
      }
    }

    boolean lowMeta;

    if ( freePercentage < minPercentage )
    {
      lowMeta = true;

      if (!getLowMetaSpace())
      {
        try { BPlatform.log.warning("Low Meta Space " + freeMetaspaceKB + " KB available"); }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    else
    {
      lowMeta = false;
    }

    setLowMetaSpace(lowMeta);
    return lowMeta;
  }

  /**
   * Main method to check for all station faults.
   */
  public String checkForStationFault()
  {
    // Checks run in this order and the first true result returns its key. Checks after it do not
    // run on that call, so their flags are not refreshed until an earlier fault clears; null means
    // no fault.
    if (isLowMemory())          return "stationFault.lowSystemMemory";
    if (isLowJavaHeap())        return "stationFault.lowHeap";
    if (isLowDisk())            return "stationFault.diskSpace";
    if (isLowRamDisk())         return "stationFault.ramDiskSpace";
    if (isFdUsageHigh())        return "stationFault.fdUsage";   
    if (isFileCountHigh())      return "stationFault.fileUsage";
    if (isLowMetaSpace()) return "stationFault.lowMetaSpace";

    return null;
  }
  
  // Open file descriptor counts
  public void queryResources(ResourceReport rr)
  {
    // Reports the cached counts from the latest load or file-check poll as decimal strings.
    rr.put("fd.open", ""+getOpenFileDescriptors());
    rr.put("fd.max",  ""+getMaxOpenFileDescriptors());
  }
  
////////////////////////////////////////////////////////////////
// Archive
////////////////////////////////////////////////////////////////

  /**
   * Returns true if the archive feature is currently enabled.
   * Archives are always enabled on this platform.
   *
   * @see FileArchive
   */
  public boolean archiveEnabled(String archiveId)
  {
    return true;
  }
  
  /**
   * Create file archive using protected station home.
   */
  public FileArchive createFileArchive(String archiveId)
  {
    // Only an explicit RAM disk size of 0 gives the no-op archive.
    if (getRamDiskSize() == 0)
    {
      return new NullFileArchive();
    }
    // The archive lives at <protected station home>/<archiveId>/<archiveId>.zip, the same place
    // extractArchive reads from.
    final String path = Sys.getProtectedStationHome().getPath() + "/" + archiveId;
    final String name = archiveId + ".zip";

    return (FileArchive)AccessController.doPrivileged(
     (PrivilegedAction)() -> 
      {
        File dir = new File(Sys.getProtectedStationHome().getPath() + "/" + archiveId);
        if (!dir.exists())
        {
          // A failed mkdir is only logged; creating the ZipArchive on that path then throws.
          if (!dir.mkdir()) 
          {
            BPlatform.log.log(Level.SEVERE, "Failed to create archive directory \"" + dir + "\"");
          }
        }
        // The number of zip backups to keep comes from the inherited archive backup count.
        return new ZipArchive(path, name, getArchiveBackupCount());
      }
    );
  }
  
  /**
   * Extract a saved archive to the RAM disk.
   */
  public synchronized void extractArchive(final String archiveId)
  {
    IPlatformProvider platformProvider = AccessController.doPrivileged(
      (PrivilegedAction<IPlatformProvider>) PlatformUtil::getPlatformProvider);
    
    final String altPath = platformProvider.getAltArchivePath();
    
    // Nothing is extracted without an alternate archive path or when the RAM disk size is 0.
    if (altPath == null) return;
    if (getRamDiskSize() == 0) return;
        
    // Runs the one-time RAM disk cleanup before unzipping, so old files are removed first.
    initRamDisk();

    // Extract any previous archive to a new dir
    try
    {
      AccessController.doPrivileged(
        (PrivilegedExceptionAction<Void>)() -> 
        { 
          // The target directory gets a separator only when needed: "/ram/" or "/ram" with "hist"
          // both give "/ram/hist".
          ZipArchive.unzip(Sys.getProtectedStationHome().getPath() + File.separator + archiveId, 
                           archiveId + ".zip", 
                           altPath.endsWith(File.separator) ? altPath + archiveId : altPath + File.separator + archiveId);
          return null;
        });
    }
    catch (PrivilegedActionException pae)
    {
      // Extraction failures are printed and logged but not thrown to the caller.
      pae.getException().printStackTrace();
      BPlatform.log.log(Level.SEVERE, "Failed to extract archive \"" + archiveId + "\" to RAM disk", pae.getException());
    }
  }
  
  /**
   * Set only after both deletes succeed, so a failed cleanup is tried again on the next call.
   */
  boolean ramDiskInitialized = false;

  private synchronized void initRamDisk()
  {
    // Delete any previous files on RAM disk
    if (!ramDiskInitialized)
    {
      try
      {
        AccessController.doPrivileged(
          (PrivilegedExceptionAction<Void>)() ->
          {
            // Removes the station history directory and the alarm database file so each start
            // begins with an empty RAM disk.
            FileUtil.delete(new File("/history/station"));
            FileUtil.delete(new File("/alarm/alarm.adb"));
            ramDiskInitialized = true;
            return null;
          });
      }
      catch (PrivilegedActionException pae)
      {
        pae.getException().printStackTrace();
        BPlatform.log.log(Level.SEVERE, "Unable to init RAM disk", pae.getException());
      }     
    }
  }
    
////////////////////////////////////////////////////////////////
// AgentList
////////////////////////////////////////////////////////////////
  
  /**
   * Remove the SystemPlatformServicePlugin from the inherited agents.
   */
  @Override
  public AgentList getAgents(Context cx)
  {
    // Built once and cached; the context of the first call decides the list for all later calls.
    if (agentList == null)
    {
      agentList = super.getAgents(cx);
      // The inherited plugin agent is removed from the cached list.
      agentList.remove("platform:SystemPlatformServicePlugin");
    }
    
    return agentList;
  }
  
////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////
  
  @Override
  public void changed(Property prop, Context cx)
  {
    super.changed(prop, cx);
    
    // False while the service itself is writing the limits, so those writes are not treated as
    // user edits.
    if (!allowRebootLimitUpdate) return;
    // Edits made before the platform properties have loaded do not mark the limits as pending.
    if (platformServicePropertiesLoaded)
    {
      if ((prop == failureRebootLimit) ||
          (prop == failureRebootLimitPeriod))
      {
        rebootLimitUpdated = true;
      }
    }
  }
  
////////////////////////////////////////////////////////////////
// BSystemPlatformService
////////////////////////////////////////////////////////////////
  
  @Override
  protected void doRenameAndRestart(final BDaemonSession daemon, final String oldStationName, final String newStationName)
    throws Exception
  {
    try
    {
      AccessController.doPrivileged(
        (PrivilegedExceptionAction<Void>)() ->
        {
          // The station is shut down before its directory is moved.
          Station.shutdown(false);
          FilePath stationsDir = SystemFilePaths.getStationsDirPath(daemon.getFileSpace());

          // Delete any existing directory with the new name before moving
          BFileSystem.INSTANCE.delete(stationsDir.merge(newStationName));
          // The old station directory is moved to the new name; any directory already holding that
          // name was deleted just before.
          BFileSystem.INSTANCE.move(stationsDir.merge(oldStationName), stationsDir.merge(newStationName));
          
          XmlResponseMessage restartMessage;
          // Same rule as doRestartStation: the station restarts under its new name if allowed,
          // otherwise the host reboots.
          if (getAllowStationRestart())
          {
            restartMessage = new StartAppMessage("station", newStationName);
          }
          else
          {
            // Builds a custom state-change message whose text is "reboot?force=true".
            restartMessage = new XmlResponseMessage()
            {
              @Override
              public String getMessageString()
              {
                return "reboot?force=true";
              }
              
              @Override
              public boolean isStateChangeMessage() 
              { 
                return true; 
              }
              
              @Override
              public int getConnectionFlags() 
              { 
                return 4; 
              }
            };
          }
          // The three messages go to the daemon together in this order in one sendMessages call.
          XmlResponseMessage[] messages = 
            {new UpdateStationMessage(), 
             new UpdateStationMessage(newStationName, false, true, true, true), 
             restartMessage};
          daemon.sendMessages(messages, BDaemonSession.DEFAULT_TIMEOUT);
          return null;
        });
    }
    catch (PrivilegedActionException pae)
    {
      // The checked exception from the privileged block is unwrapped and thrown as is.
      throw pae.getException();
    }
  }

////////////////////////////////////////////////////////////////
// Package Methods
////////////////////////////////////////////////////////////////
  
  // Container to hold reboot limits.
  private static class RebootLimits
  {
    /**
     * Pairs the limit and period read from the properties before they are sent in one
     * UpdateRebootLimitsMessage.
     */
    public RebootLimits(int limit, BRelTime period)
    {
      this.limit = limit;
      this.period = period;
    }
    int limit;
    BRelTime period;
  }
  
  // read QNX system info from file
  private static String getQNXSystemInfo(final String path, final String defaultValue)
  {
    // Returns the file's first line; a missing file, a read error or an empty file gives
    // defaultValue.
    return AccessController.doPrivileged(
      (PrivilegedAction<String>)() -> 
      {
        String returnValue = defaultValue;
        try
        {
          try (BufferedReader reader = new BufferedReader(new FileReader(new File(path))))
          {
            if ((returnValue = reader.readLine()) == null)
            {
              returnValue = defaultValue;
            }
          }
        }
        catch (Exception ignored) { }
        return returnValue;
      });
  }

////////////////////////////////////////////////////////////////
// Native Methods
////////////////////////////////////////////////////////////////

  /**
   * Load native QNX support library.
   */
  protected boolean loadLibraries()
  {
    // Once loaded, the library is not loaded again. After a failure every call retries and logs
    // the error again.
    if (nativesLoaded) return true;
    
    return AccessController.doPrivileged(
      (PrivilegedAction<Boolean>)() ->
      {
        try
        {
          BPlatform.log.fine("Loading platform native library");
          System.loadLibrary("platform");
          nativesLoaded = true;
        }
        catch (Throwable e)
        {
          BPlatform.log.log(Level.SEVERE, "Cannot load platform native library", e);
        }
        return nativesLoaded;
      });
  }

  /**
   * Get current fd usage.
   */
  protected int getFdUsageCount()
  {
    // Calls native code, so it needs loadLibraries to have succeeded first.
    return getFdUsageCount0();
  }

  /**
   * Get max possible fd usage.
   */
  protected int getMaxOpenFds()
  {
    return getMaxOpenFds0();
  }
  
  // Get the number of open file descriptors
  private static native int getFdUsageCount0();

  // Get the maximum open file descriptors
  private static native int getMaxOpenFds0();

  /**
   * Cache for getAgents.
   */
  private AgentList agentList = null;
  private boolean nativesLoaded = false;
  
  /**
   * The diagnostics spy page is registered once per class load, and only on a QNX host that
   * PlatformUtil reports as a supported platform.
   */
  static 
  {
    if (PlatformUtil.isTridiumPlatform() && 
        OperatingSystemEnum.isOS(OperatingSystemEnum.qnx))
    {
      Spy.ROOT.add("platform diagnostics", new QnxDiagnosticsPage());
    }
  }
  
  private static long lastFileCheck = 0L;
  private String[] fileSystems;
  private Property[] filesystemProps;
  /**
   * Index into fileSystems of the RAM disk, or -1 when none was found; isLowRamDisk returns false
   * for -1.
   */
  private int ramFsNdx = -1;

  /**
   * Set at each properties load; gates the daemon.properties sync in doPoll.
   */
  protected boolean localDaemonSessionAvailable = false;
  
  /**
   * Turned off around service-driven reboot-limit writes so changed() ignores them.
   */
  private boolean allowRebootLimitUpdate = true;
  /**
   * Set true by a user edit of a reboot limit; cleared after doSavePlatformServiceProperties has
   * sent it.
   */
  private boolean rebootLimitUpdated = false;
  /**
   * The daemon's properties file, daemon/daemon.properties under the user home directory.
   */
  private File daemonPropertiesFile = new File(Sys.getNiagaraUserHome(), "daemon" + File.separatorChar + "daemon.properties");
  /**
   * -1 makes the first comparison in doPoll always differ, which forces one read.
   */
  private long lastDaemonPropertiesReload = -1;
}
