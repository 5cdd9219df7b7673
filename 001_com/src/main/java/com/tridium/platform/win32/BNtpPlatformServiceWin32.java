/*
 * Copies the host's Windows time-synchronisation settings into component slots by reading them
 * through native methods, which come from a library that is loaded on demand.
 * loadPlatformServiceProperties first loads the library through loadLibraries, then fills the
 * time-server list, domain membership, sync policy, poll intervals and phase-correction limits.
 * doPoll repeats the same reads on every poll, but only after an earlier load has succeeded. The
 * nativesLoaded flag is the state the two paths share. The enabled flag is not stored on its own;
 * it is worked out from the sync policy on each read.
 */
package com.tridium.platform.win32;

import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.platform.BPlatform;
import com.tridium.platform.ntp.BNtpPlatformService;
import com.tridium.platform.ntp.BNtpServerVector;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;

import javax.baja.data.BIDataValue;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * The Windows implementation of the NTP service.
 */
public class BNtpPlatformServiceWin32 extends BNtpPlatformService
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; } 
  
  /** BNtpPlatformServiceWin32 static type */
  public static final Type TYPE = Sys.loadType(BNtpPlatformServiceWin32.class);

  /**
   * Returns true if OS is Windows.
   * @return Whether or not we're on Windows
   */
  @Override
  public boolean isValidPlatform() { return OperatingSystemEnum.isOS(OperatingSystemEnum.windows); }
  
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  //////////////////////////////////////////////////////////////
  // Property "timeServers"
  //////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code timeServers} property, used to populate the Time Servers list.
   */
  public static final Property timeServers = newProperty(3, new BNtpServerVector(), BFacets.make("elementType", "platform:NtpServerWin32"));

////////////////////////////////////////////////////////////////
// Attribute "syncPolicy"
////////////////////////////////////////////////////////////////

  /** 
   * Slot for the {@code syncPolicy} property.
   * @see com.tridium.platform.win32.BNtpSyncPolicyWin32 
   */
  public static final Property syncPolicy = newProperty(3, BNtpSyncPolicyWin32.ntp, null);

  /** 
   * Get the {@code syncPolicy} property.
   * @see com.tridium.platform.win32.BNtpSyncPolicyWin32 
   */
  public BNtpSyncPolicyWin32 getSyncPolicy() { return (BNtpSyncPolicyWin32)get(syncPolicy); }

  /** 
   * Set the {@code syncPolicy} property.
   * @see com.tridium.platform.win32.BNtpSyncPolicyWin32 
   */
  public void setSyncPolicy(BNtpSyncPolicyWin32 v) { set(syncPolicy, v, null); }

////////////////////////////////////////////////////////////////
// Advanced Properties 
////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////
  // MaxPosPhaseCorrection
  /////////////////////////////////////////////////////////////// 

  public static final Property maxPosPhaseCorrection = newProperty(3, 54000, BFacets.make(
      new String[]{BFacets.MIN, BFacets.FIELD_WIDTH, BFacets.UNITS}, 
      new BIDataValue[] { BInteger.make(0), BInteger.make(8), BUnit.getUnit("second") } ));

  /**
   * Measured in seconds, per the slot's units facet; both read paths store Integer.MAX_VALUE here
   * when the native call returns -1.
   */
  public int getMaxPosPhaseCorrection() { return getInt(maxPosPhaseCorrection); } 

  public void setMaxPosPhaseCorrection(int v) { setInt(maxPosPhaseCorrection, v, null); } 
  
  ///////////////////////////////////////////////////////////////
  // MaxNegPhaseCorrection
  /////////////////////////////////////////////////////////////// 

  public static final Property maxNegPhaseCorrection = newProperty(3, 54000, BFacets.make(
      new String[]{BFacets.MIN, BFacets.FIELD_WIDTH, BFacets.UNITS}, 
      new BIDataValue[] { BInteger.make(0), BInteger.make(8), BUnit.getUnit("second") } ));

  /**
   * Same units and the same -1 to Integer.MAX_VALUE conversion as the positive limit above.
   */
  public int getMaxNegPhaseCorrection() { return getInt(maxNegPhaseCorrection); } 

  public void setMaxNegPhaseCorrection(int v) { setInt(maxNegPhaseCorrection, v, null); } 
    
  ///////////////////////////////////////////////////////////////
  // MinPollInterval
  /////////////////////////////////////////////////////////////// 

  public static final Property minPollInterval = newProperty(3, 10, BFacets.make(
      new String[]{BFacets.MIN, BFacets.FIELD_WIDTH, BFacets.UNITS}, 
      new BIDataValue[] { BInteger.make(1), BInteger.make(8), LOG_2_SEC_UNIT } ));

  /**
   * The minimum of 1 and the LOG_2_SEC_UNIT unit are facets, so they are display and editing
   * metadata attached to the slot.
   */
  public int getMinPollInterval() { return getInt(minPollInterval); } 

  public void setMinPollInterval(int v) { setInt(minPollInterval, v, null); } 

  ///////////////////////////////////////////////////////////////
  // MaxPollInterval
  /////////////////////////////////////////////////////////////// 

  public static final Property maxPollInterval = newProperty(3, 15, BFacets.make(
      new String[]{BFacets.MIN, BFacets.FIELD_WIDTH, BFacets.UNITS}, 
      new BIDataValue[] { BInteger.make(1), BInteger.make(8), LOG_2_SEC_UNIT } ));

  public int getMaxPollInterval() { return getInt(maxPollInterval); } 

  public void setMaxPollInterval(int v) { setInt(maxPollInterval, v, null); } 
  
  ///////////////////////////////////////////////////////////////
  // SpecialPollInterval - in seconds
  /////////////////////////////////////////////////////////////// 

  public static final Property specialPollInterval = newProperty(3, 604800, BFacets.make(
      new String[]{BFacets.MIN, BFacets.FIELD_WIDTH, BFacets.UNITS}, 
      new BIDataValue[] { BInteger.make(30), BInteger.make(8), BUnit.getUnit("second") } ));

  /**
   * Measured in seconds, with a facet minimum of 30; it is refreshed from getSpecialPollInterval0
   * on load and on each poll.
   */
  public int getSpecialPollInterval() { return getInt(specialPollInterval); } 

  public void setSpecialPollInterval(int v) { setInt(specialPollInterval, v, null); } 
  
////////////////////////////////////////////////////////////////
// Services Properties 
////////////////////////////////////////////////////////////////
  
  public static final Property domainMember = newProperty(7, false, null);
  
  /**
   * Filled from isDomainMember0 on load and on each poll; nothing in this class writes it back.
   */
  public boolean getDomainMember() { return getBoolean(domainMember); } 
  
  public void setDomainMember(boolean v) { setBoolean(domainMember, v, null); } 

////////////////////////////////////////////////////////////////
// Property Flags (Overrides)
////////////////////////////////////////////////////////////////

  public int getSlotFlags() { return 0; }
  
//////////////////////////////////////////////////////////////
// Service Load
////////////////////////////////////////////////////////////////

  public void loadPlatformServiceProperties()
  {
    // The superclass runs first, so its properties still load when the native library is
    // unavailable and the next line returns early.
    super.loadPlatformServiceProperties();

    // Calling a native method whose library is not loaded throws UnsatisfiedLinkError. The method
    // therefore stops here, and every slot below keeps its previous value.
    if (!loadLibraries()) return;

    // The native call returns all servers in one space-separated string. For example, "a b" splits
    // into two names, and the vector is synced to that list.
    getTimeServers().sync(TextUtil.split(getNtpServers0(), ' '));
    setDomainMember(isDomainMember0());
    // The native int is mapped to the enum through make. The next line derives enabled from this
    // value, so this line must run first.
    setSyncPolicy(BNtpSyncPolicyWin32.make(getSyncPolicy0()));
    // Enabled is false only when the policy is none; every other policy turns it on.
    setEnabled(getSyncPolicy() != BNtpSyncPolicyWin32.none);
    setSpecialPollInterval(getSpecialPollInterval0());
    setMinPollInterval(getMinPollInterval0());
    setMaxPollInterval(getMaxPollInterval0());
    
    // convert -1 to MaxInteger
    int value = getMaxPosPhaseCorrection0();
    // A native -1 is stored as Integer.MAX_VALUE (2147483647); any other value, such as 3600,
    // passes through unchanged.
    setMaxPosPhaseCorrection((value == -1)?Integer.MAX_VALUE:value);
    
    // convert -1 to MaxInteger
    value = getMaxNegPhaseCorrection0();
    setMaxNegPhaseCorrection((value == -1)?Integer.MAX_VALUE:value);
  }
  
//////////////////////////////////////////////////////////////
// Service Poll
////////////////////////////////////////////////////////////////
  
  public void doPoll(Context cx)
  {
    // A service that is not running does nothing at all, and does not even run the base-class
    // poll.
    if (!isRunning()) return;
    super.doPoll(cx);

    // Unlike the load path, polling never tries to load the library. It proceeds only if
    // loadLibraries succeeded earlier; otherwise the slots stay as they were.
    if (!nativesLoaded) return;

    // These are the same reads, in the same order, as loadPlatformServiceProperties, so the slots
    // follow changes made on the host between polls.
    getTimeServers().sync(TextUtil.split(getNtpServers0(), ' '));
    setDomainMember(isDomainMember0());
    setSyncPolicy(BNtpSyncPolicyWin32.make(getSyncPolicy0()));
    setEnabled(getSyncPolicy() != BNtpSyncPolicyWin32.none);
    setSpecialPollInterval(getSpecialPollInterval0());
    setMinPollInterval(getMinPollInterval0());
    setMaxPollInterval(getMaxPollInterval0());

    // convert -1 to MaxInteger
    int value = getMaxPosPhaseCorrection0();
    setMaxPosPhaseCorrection((value == -1)?Integer.MAX_VALUE:value);
    
    // convert -1 to MaxInteger
    value = getMaxNegPhaseCorrection0();
    setMaxNegPhaseCorrection((value == -1)?Integer.MAX_VALUE:value);

  }

////////////////////////////////////////////////////////////////
// Save to Platform 
////////////////////////////////////////////////////////////////
  
  public void doSavePlatformServiceProperties()
    throws Exception
  {
  }

////////////////////////////////////////////////////////////////////////
// Native loads
////////////////////////////////////////////////////////////////////////
  
  protected static native String getNtpServers0();
  /**
   * These static natives bind to the library loaded in loadLibraries, so they must not be called
   * before that load has succeeded.
   */
  protected static native int getSyncPolicy0();
  protected static native int getSpecialPollInterval0();
  protected static native int getMinPollInterval0();
  protected static native int getMaxPollInterval0();
  protected static native int getMaxPosPhaseCorrection0();
  protected static native int getMaxNegPhaseCorrection0();
  protected static native boolean isDomainMember0();

  /**
   * Returns true once the library is loaded. Success is cached in nativesLoaded, so later calls
   * return at once. A failure is not cached, so the next call tries again.
   */
  protected boolean loadLibraries()
  {
    if (nativesLoaded) return true;

    // Running the load inside doPrivileged means it is checked against this class's permissions
    // rather than those of every caller on the stack, when a security manager is active.
    Boolean b = AccessController.doPrivileged(new PrivilegedAction<Boolean>() { public Boolean run() {    
      try
      {
        BPlatform.log.fine("Loading platform native library");
        // The JVM maps the name to a platform file such as platform.dll on Windows and searches
        // java.library.path for it.
        System.loadLibrary("platform");
        nativesLoaded = true;
      }
      catch (Throwable e)
      {
        // Catching Throwable means that UnsatisfiedLinkError and SecurityException are logged
        // instead of escaping. The flag stays false, and the caller receives false.
        BPlatform.log.log(Level.SEVERE, "Cannot load platform native library", e);
      }
      // The result mirrors the flag after this attempt; the Boolean constants are returned
      // directly, so no boxing is needed.
      return nativesLoaded ? Boolean.TRUE : Boolean.FALSE;        
    }});
    return b.booleanValue();
  }

  /**
   * This flag belongs to each instance, while a loaded library belongs to the JVM. A new instance
   * therefore calls System.loadLibrary again, which the JVM accepts for a library already loaded
   * by the same class loader.
   */
  private boolean nativesLoaded = false;

}
