package com.tridium.platform.npsdk;

import com.tridium.platform.ntp.BNtpPlatformService;
import com.tridium.platform.ntp.BNtpServerVector;
import com.tridium.platform.posix.NtpConfUtil;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNtpPlatformServiceNpsdk is the NPSDK implementation of the station's NTP service.
 * An NTP service is responsible for synchronizing the components with another
 * source to provide an accurate time across multiple machines.
 *
 */
public class BNtpPlatformServiceNpsdk
  extends BNtpPlatformService
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Property "timeServers"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <b>timeServers</b> property.
   */
  public static final Property timeServers = newProperty(3, new BNtpServerVector(), BFacets.make("elementType", "platform:NtpServerNpsdk"));

////////////////////////////////////////////////////////////////
// Property "statistics"
////////////////////////////////////////////////////////////////
  
  public static final Property statistics = newProperty(3, true, null); 

/**
 * Get the <code>statistics</code> property.
 */
 public boolean getStatistics() { return getBoolean(statistics); } 

 
/**
 * Set the <code>statistics</code> property.
 */
 public void setStatistics(boolean v) { setBoolean(statistics, v, null); }

////////////////////////////////////////////////////////////////
// Property "ntp"
////////////////////////////////////////////////////////////////

  public static final Property ntp = newProperty(3, true, null); 

/**
 * Get the <code>ntp</code> property.
 */
 public boolean getNtp() { return getBoolean(ntp); } 

 
/**
 * Set the <code>ntp</code> property.
 */
 public void setNtp(boolean v) { setBoolean(ntp, v, null); }

////////////////////////////////////////////////////////////////
// Property "localBackup"
////////////////////////////////////////////////////////////////

  public static final Property localBackup = newProperty(3, true, null); 

/**
 * Get the <code>localBackup</code> property.
 */
 public boolean getLocalBackup() { return getBoolean(localBackup); } 

 
/**
 * Set the <code>localBackup</code> property.
 */
 public void setLocalBackup(boolean v) { setBoolean(localBackup, v, null); }

////////////////////////////////////////////////////////////////
// Property "panic"
////////////////////////////////////////////////////////////////
  
  public static final Property panic = newProperty(7, 1000, null);

  public int getPanic() { return getInt(panic); } 

  public void setPanic(int v) { setInt(panic, v, null); }

//////////////////////////////////////////////////////////////////
// Type 
//////////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BNtpPlatformServiceNpsdk.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	/**
	 * Always reports this platform as not valid.
	 */
	@Override
	public boolean isValidPlatform()
	{
		return false;
	}

	/**
	 * No extra slot flags.
	 */
	@Override
	public int getSlotFlags()
	{
			return 0;
	}
	
	////////////////////////////////////////////////////////////////
	// Platform Interface
	////////////////////////////////////////////////////////////////
	
	/**
	 * Loads the base properties, then the NTP configuration.
	 */
	public void loadPlatformServiceProperties()
	{
		// Base properties load first, so the ntp.conf read always follows them on every load.
		super.loadPlatformServiceProperties();
		refreshProperties();	
	}

	////////////////////////////////////////////////////////////////
	// Component
	////////////////////////////////////////////////////////////////	
	
	/**
	 * Check whether the platform service properties have been loaded. Load
	 * them if not.
	 */
	public void doPoll(Context cx)
	{
		// super.doPoll runs on every poll, even while the service is stopped; only the loaded
		// check below depends on the running state.
		super.doPoll(cx);

		// Nothing is loaded from disk while the service is stopped.
		if (!isRunning()) return;
		
		checkPropertiesLoaded();
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Framework Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Reads the NTP settings from the ntp.conf file.
	 */
	private synchronized void refreshProperties()
	{
		// Synchronized on this service, so two calls never read ntp.conf into the same service at
		// once. The path sits under the Niagara user home and is fixed when the class loads: a
		// home of /opt/niagara gives /opt/niagara/etc/ntp.conf.
		NtpConfUtil.loadFromFile(this, _NTP_CONF_PATH);
	}

	/**
	 *  Store properties back into the ntp.conf file while the service is running.
	 */
	public void doSavePlatformServiceProperties()
		throws Exception
	{
		// When the service is stopped, neither the base save nor the ntp.conf write happens.
		if (!isRunning()) return;

		super.doSavePlatformServiceProperties();
		// Written after the base save, using the same path that loads read from.
		NtpConfUtil.saveToFile(this, _NTP_CONF_PATH);
	}

	////////////////////////////////////////////////////////////////
	// Spy
	////////////////////////////////////////////////////////////////	
	
	/**
	 * Spy method.
	 */
	@Override
	public void spy(SpyWriter out)
		throws Exception
	{
		// Base spy output is written before the ntp.conf contents.
		super.spy(out);
		
		// Append ntp.conf file contents
		NtpConfUtil.spyHelper(this, out);
	}
	
	////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////

	// Common Linux file paths. Note that not all Linux distributions are identical.
	public static final String _NTP_CONF_PATH =
		Sys.getNiagaraUserHome() + "/etc/ntp.conf";
	public static final String _NTP_DRIFT_PATH =
		"/var/lib/ntp/drift";
	public static final String _NTP_STATS_PATH =
		"/var/log/ntpstats";
}
