/*
 * Publishes Linux host resources as platform service properties. Loading rebuilds one filesystem
 * attributes child per filesystem name from the platform provider and fills the memory, CPU and
 * processor-count properties. Each poll refreshes free memory and CPU, and at most every 15
 * seconds refreshes free space for the filesystems recorded at load. The parallel arrays
 * fileSystems and filesystemProps are set only during load, so polling expects a load to have run
 * first.
 */
package com.tridium.platform.linux;

import com.tridium.nre.platform.IPlatformProvider;
import com.tridium.nre.platform.PlatformUtil;
import com.tridium.platform.BFilesystemAttributes;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.timezone.BDstSupportLevel;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.naming.SlotPath;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Linux implementation of the platform service.
 *
 */
public class BSystemPlatformServiceLinux
  extends BSystemPlatformService
{
  /*-
   class BSystemPlatformServiceLinux
   {
   }
   -*/

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.tridium.platform.linux.BSystemPlatformServiceLinux(2993122645)1.0$ @*/

//////////////////////////////////////////////////////////////////
// Type 
//////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSystemPlatformServiceLinux.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	/*--------------------------------------------------------------------------
	 * Constants/Initialization
	 *--------------------------------------------------------------------------
	 */
	
	/**
	 * Default constructor.
	 */
	public BSystemPlatformServiceLinux()
	{
		setTimezoneDayModeSupport(BDstSupportLevel.full);
	}
	
	/**
	 * Always reports this platform as not valid.
	 */
	@Override
	public boolean isValidPlatform()
	{
		return false;
	}
	
	/*--------------------------------------------------------------------------
	 * Platform Accessor Methods
	 *--------------------------------------------------------------------------
	 */
	
	/**
	 * Detect the file systems and sets up the properties. Also obtains the 
	 * memory and CPU resources.
	 */
	@Override
	public void loadPlatformServiceProperties() 
	{
    super.loadPlatformServiceProperties();

    // The provider is looked up inside doPrivileged so the lookup runs with this class's own
    // permissions rather than the caller's.
    IPlatformProvider platformProvider =
            AccessController.doPrivileged((PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);

    fileSystems = platformProvider.getAllFileSystemNames();
    // Index i of filesystemProps holds the slot for fileSystems[i], or null when no slot was added
    // for that name.
    filesystemProps = new Property[fileSystems.length];

		// Clearing first lets a reload drop filesystems that are no longer reported.
		getFilesystemAttributes().removeAll();
    for (int i = 0; i < fileSystems.length; i++)
    {
      String fsName = SlotPath.escape(fileSystems[i]);
			// Two raw names that escape to the same slot name keep only the first; the later index
			// stays null and is skipped when polling.
			if (getFilesystemAttributes().get(fsName) == null)
      {
				BFilesystemAttributes attrs = new BFilesystemAttributes(
						platformProvider.getTotalBytes(fileSystems[i]) / 1024,
						platformProvider.getFreeBytes(fileSystems[i]) / 1024);
        filesystemProps[i] = getFilesystemAttributes().add(fsName, attrs, 3);
      }
    }

    // Bytes are converted to kilobytes, so 8589934592 bytes becomes 8388608.
    setTotalPhysicalMemory((int) (platformProvider.getTotalPhysicalMemoryBytes() / 1024));
    setFreePhysicalMemory((int) (platformProvider.getFreePhysicalMemoryBytes() / 1024));

    setCurrentCpuUsage(platformProvider.getCurrentCPUUtilization());
    setOverallCpuUsage(platformProvider.getOverallCPUUtilization());

		setNumCpus(Runtime.getRuntime().availableProcessors());	
  }
		
	@Override
	public String makeRootName(String rootDirName)
	{
		// For example, "data" becomes "/data/".
		return "/" + rootDirName + "/";
	}

	/*--------------------------------------------------------------------------
	 * Overridden component methods
	 *--------------------------------------------------------------------------
	 */
	
	/**
	 * Updates the CPU and memory resources continuously, updates file system 
	 * free space every 15 seconds.
	 */
	public void doPoll(Context cx)
	{
	  if (!isRunning()) return;

    IPlatformProvider platformProvider =
            AccessController.doPrivileged((PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);
		
    setFreePhysicalMemory((int) (platformProvider.getFreePhysicalMemoryBytes() / 1024));

		setCurrentCpuUsage(platformProvider.getCurrentCPUUtilization());
		setOverallCpuUsage(platformProvider.getOverallCPUUtilization());

		// A resourceOnly facet stops after the memory and CPU refresh, skipping the base poll and
		// the filesystem refresh.
		if (cx != null && cx.getFacets().getb("resourceOnly", false))
		  return;
		
		super.doPoll(cx);

		long fileCheck = Clock.ticks();
		// With lastFileCheck at 10000 and ticks at 25001, the difference 15001 exceeds 15000 and
		// the free space is refreshed.
		if (fileCheck - lastFileCheck > 15000L)
		{
		  lastFileCheck = fileCheck;
		  for (int i = 0; i < fileSystems.length; i++)
		  {
				if (filesystemProps[i] == null) continue;
				BFilesystemAttributes attrs = (BFilesystemAttributes) getFilesystemAttributes().get(filesystemProps[i]);
				attrs.setFreeSpace(platformProvider.getFreeBytes(fileSystems[i]) / 1024);
		  }
		}
	}

  /*--------------------------------------------------------------------------
   * Attributes
   *--------------------------------------------------------------------------
   */

  private static long lastFileCheck = 0L;
  private String[] fileSystems;
  private Property[] filesystemProps;
}
