package com.tridium.platform.npsdk;

import com.tridium.nre.platform.IPlatformProvider;
import com.tridium.nre.platform.PlatformUtil;
import com.tridium.platform.BFilesystemAttributes;
import com.tridium.platform.BPlatform;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.archive.FileArchive;
import com.tridium.platform.archive.NullFileArchive;
import com.tridium.platform.archive.ZipArchive;
import com.tridium.platform.timezone.BDstSupportLevel;
import com.tridium.sys.station.Station;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;

import javax.baja.naming.SlotPath;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * NPSDK implementation of the platform service.
 *
 */
public class BSystemPlatformServiceNpsdk
  extends BSystemPlatformService
{
  /*-
   class BSystemPlatformServiceNpsdk
   {
   }
   -*/

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.tridium.platform.npsdk.BSystemPlatformServiceNpsdk(2154807433)1.0$ @*/

//////////////////////////////////////////////////////////////////
// Type 
//////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BSystemPlatformServiceNpsdk.class);
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	/*--------------------------------------------------------------------------
	 * Constants/Initialization
	 *--------------------------------------------------------------------------
	 */
	
	/**
	 * Default constructor.
	 */
	public BSystemPlatformServiceNpsdk()
	{
		// Set at construction, so full DST support is in place before any properties are loaded.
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

		// Looked up inside doPrivileged so the lookup runs with this class's permissions, not
		// those of the caller.
		IPlatformProvider platformProvider =
						AccessController.doPrivileged((PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);

		fileSystems = platformProvider.getAllFileSystemNames();	
		// filesystemProps is indexed like fileSystems: entry i holds the slot for fileSystems[i].
		filesystemProps = new Property[fileSystems.length];

		// Cleared first so a reload drops file systems that are no longer reported.
		getFilesystemAttributes().removeAll();
		for (int i = 0; i < fileSystems.length; i++)
		{
			// Sizes are in kilobytes (1048576 bytes becomes 1024); file counts are passed through
			// unscaled.
			BFilesystemAttributes attrs = new BFilesystemAttributes(
					platformProvider.getTotalBytes(fileSystems[i]) / 1024,
					platformProvider.getFreeBytes(fileSystems[i]) / 1024,
					platformProvider.getMaxFileCount(fileSystems[i]),
					platformProvider.getCurrentFileCount(fileSystems[i]));
			filesystemProps[i] = getFilesystemAttributes().add(SlotPath.escape(fileSystems[i]), attrs, 3);
		}
		
		// Bytes to kilobytes, narrowed to int: 8589934592 bytes gives 8388608. Values of 2^31 KB
		// (2 TiB) or more lose their high bits.
		setTotalPhysicalMemory((int) (platformProvider.getTotalPhysicalMemoryBytes() / 1024));
		setFreePhysicalMemory((int) (platformProvider.getFreePhysicalMemoryBytes() / 1024));
	
		setCurrentCpuUsage(platformProvider.getCurrentCPUUtilization());
		setOverallCpuUsage(platformProvider.getOverallCPUUtilization());
	
		setNumCpus(Runtime.getRuntime().availableProcessors());	
  }

	/*--------------------------------------------------------------------------
	 * Overridden component methods
	 *--------------------------------------------------------------------------
	 */
	
	/**
	 * Updates the CPU and memory resources continuously, updates file system 
	 * free space and file count every 15 seconds.
	 */
	@Override
	public void doPoll(Context cx)
	{
		if (!isRunning()) return;
		
		IPlatformProvider platformProvider =
				AccessController.doPrivileged((PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);
		
		setFreePhysicalMemory((int) (platformProvider.getFreePhysicalMemoryBytes() / 1024));
		setCurrentCpuUsage(platformProvider.getCurrentCPUUtilization());
		setOverallCpuUsage(platformProvider.getOverallCPUUtilization());

		// A poll whose context sets the resourceOnly facet stops after the memory and CPU refresh,
		// skipping super.doPoll and the file system check.
		if (cx != null && cx.getFacets().getb("resourceOnly", false))
		  return;
		
		super.doPoll(cx);

		long fileCheck = Clock.ticks();
		// Clock.ticks() is in milliseconds, so free space and file counts are refreshed at most
		// once per 15 seconds.
		if (fileCheck - lastFileCheck > 15000L)
		{
		  lastFileCheck = fileCheck;
		  for (int i = 0; i < fileSystems.length; i++)
		  {
				// Looked up by the slot saved at load time under the same index i.
				BFilesystemAttributes attrs = (BFilesystemAttributes) getFilesystemAttributes().get(filesystemProps[i]);
				attrs.setFreeSpace(platformProvider.getFreeBytes(fileSystems[i]) / 1024);
				// The provider's count is narrowed to int; values of 2^31 or more lose their high
				// bits.
				attrs.setCurrentFileCount(
						(int)platformProvider.getCurrentFileCount(fileSystems[i]));
		  }
		}
	}

	@Override
	public String makeRootName(String rootDirName)
	{
		// Example: "data" gives "/data/".
		return "/" + rootDirName + "/";
	}
	
	/*--------------------------------------------------------------------------
	 * Commands
	 *--------------------------------------------------------------------------
	 */
	
	/**
	 * Restarts the station when station restarts are allowed, otherwise
	 * reboots the controller. Ignored when the service is readonly.
	 */
	@Override
	public final void doRestartStation()
		throws Exception
	{
	  // Checked first, so a readonly service neither restarts nor reboots.
	  if (getIsServiceReadonly())
	  {
      BPlatform.log.log(Level.SEVERE,
              "Ignoring Restart Station request, System Platform Service is readonly");
      return;
	  }
	  else if (getAllowStationRestart())
	  {
		  super.doRestartStation();
  	}
	  else
	  {
	    // With station restarts disallowed, a restart request becomes a full reboot.
	    doReboot();
	  }
	}
	
	/**
	 * Reboot the controller. Runs on another thread with a 3 second pause and
	 * shuts down the station via Station.shutdown(); if that fails, falls back
	 * to a manual reboot. Ignored when the service is readonly.
	 */
	@Override
	public final void doReboot()
		throws Exception
	{
	  if (getIsServiceReadonly())
	  {
      BPlatform.log.log(Level.SEVERE,
              "Ignoring Reboot request, System Platform Service is readonly");
      return;
	  }
	  
		// The shutdown runs on its own thread, so this action returns before the station goes
		// down.
		Thread shutdownThread = new Thread("BSystemPlatformService::doReboot")
		{
			@Override
			public void run()
			{
				// Set only when Station.shutdown throws a checked exception. An interrupt during
				// the 3000 ms pause is ignored and the shutdown still follows.
				boolean manualReboot = false;
				
				// Short pause before shutting down
				try { Thread.sleep(3000); }
				catch (InterruptedException ex) {}
				
				// Try to use Station.shutdown
				try
				{
					// PrivilegedActionException wraps checked exceptions only; an unchecked one
					// from Station.shutdown leaves this thread without a manual reboot.
					AccessController.doPrivileged(new PrivilegedExceptionAction<Void>()
					{
						public Void run()
							throws Exception
						{
							Station.shutdown(true, -99);
							return null;
						}
					});
				}
				catch (PrivilegedActionException nfe)
				{
					manualReboot = true;
					BPlatform.log.log(Level.SEVERE,
							"Station shutdown failed, rebooting manually", nfe.getException());
				}
				
				// Fall back to a manual reboot if the station shutdown failed.
				if (manualReboot) rebootManually();
				
			}
		};
		shutdownThread.start();
	}
	
	/**
	 * Manually reboot a controller. This is the fallback if Station.shutdown fails:
	 * it shuts the station down and then asks the platform provider to reboot.
	 */
	private void rebootManually()
	{
		try
		{
			// A failed shutdown is only logged; the reboot is still requested.
			Station.shutdown(false);
		}
		catch (Exception ex)
		{
			BPlatform.log.log(Level.SEVERE, "Failed to shutdown station", ex);
		}

		// Ask the platform provider to reboot the controller.
		try
		{
			// The provider is looked up again inside the privileged block.
			AccessController.doPrivileged(new PrivilegedAction<Void>()
			{
				public Void run()
				{
					PlatformUtil.getPlatformProvider().reboot();
					return null;
				}
			});
		}
		catch (Exception ex)
		{
			BPlatform.log.log(Level.SEVERE,
					"Failed to execute NPSDK shutdown command", ex);
		}
	}
	
	/*--------------------------------------------------------------------------
	 * Tridium Archive Methods
	 *--------------------------------------------------------------------------
	 */

	/**
	 * Check if an alternate archive device such as an SD card is installed.
	 * 
	 * @param archiveId the internal id of the archive
	 * @return true if alternate archive device is present
	 */
	@Override
	public boolean archiveEnabled(String archiveId)
  {
		IPlatformProvider platformProvider =
						AccessController.doPrivileged((PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);
		// The result depends only on whether the provider reports an alternate archive path;
		// archiveId plays no part.
		return platformProvider.getAltArchivePath() != null;
	}
	/**
	 * Construct a file archive.  The type of archive is based on
	 * the presence of a device (such as an SD card).
	 * 
	 * @param archiveId the internal id of the archive
	 * @return a new file archive
	 */
	@Override
	public FileArchive createFileArchive(final String archiveId)
	{
		IPlatformProvider platformProvider =
						AccessController.doPrivileged((PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);
		String altPath = platformProvider.getAltArchivePath();
		
		if (altPath == null)
		{
			// Without an alternate device, archiving uses a NullFileArchive.
			return new NullFileArchive();
		}
		
		// Example: archiveId "history" gives the directory history under the protected station
		// home and the file history.zip.
		final String path = Sys.getProtectedStationHome().getPath()+
			"/" + archiveId;
		final String name = archiveId + ".zip";
		
		return AccessController.doPrivileged(new PrivilegedAction<FileArchive>()
    {
    	public FileArchive run()
      {	
				File file = new File(Sys.getProtectedStationHome().getPath() + "/" + archiveId);
        // mkdir creates one level only; a failure is logged and creating the archive then throws.
        if (!file.exists() && !file.mkdir())
        {
          BPlatform.log.log(Level.SEVERE, 
            "Failed to create archive directory \"" + file + "\"");
        }
				   // getArchiveBackupCount() is read each time an archive is created.
				   return new ZipArchive(path, name, getArchiveBackupCount());
      }
    });
	}
	
	/***
	 * Extract a copy of the file archive from the removable media
	 * to the RAM disk.
	 * @param archiveId the internal id of the archive
	 */
	@Override
	public synchronized void extractArchive(final String archiveId)
	{
		// Synchronized, so extractions through this service run one at a time.
		IPlatformProvider platformProvider =
						AccessController.doPrivileged((PrivilegedAction<IPlatformProvider>)PlatformUtil::getPlatformProvider);
		final String altPath = platformProvider.getAltArchivePath();
		// With no alternate device there is nothing to extract, and the call returns quietly.
		if (altPath == null)
		{
			return;
		}
		try
		{
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>()	
			{
				// The altPath argument joins altPath and archiveId with exactly one separator.
				// Where the separator is "/", "/mnt/sd/" and "/mnt/sd" both give "/mnt/sd/history"
				// for archiveId "history".
				public Void run()
					throws Exception
				{
					// load to ram disk
					ZipArchive.unzip(Sys.getProtectedStationHome().getPath()+ File.separator + archiveId , 
							archiveId + ".zip", 
							altPath.endsWith(File.separator) ? altPath+archiveId : altPath + File.separator + archiveId);
					return null;
				}
			});
		}
		catch (PrivilegedActionException pae)
		{
			// A failure is printed and logged but not rethrown, so the caller sees no exception.
			// Unchecked exceptions are not wrapped and pass straight through.
			pae.getException().printStackTrace();
			BPlatform.log.log(Level.SEVERE, 
				"Failed to extract archive \"" + archiveId + 
			  "\" to RAM disk", pae.getException());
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
