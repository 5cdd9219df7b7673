/*
 * Abstract base for BACnet Ethernet platform services. The constructor sets the service
 * description from the lexicon. Both init and getAdapterChoices load the native libraries through
 * the subclass before any native work. Subclasses supply the library loading, the adapter listing
 * and the adapter objects that openAdapter returns.
 */
package com.tridium.platBacnet;

import com.tridium.platform.BPlatformService;

import java.util.Vector;
import java.util.logging.Logger;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *
 * Base class provides common logic for Ethernet Platform services
 *
 */

public abstract class BBacnetEthernetPlatformService extends BPlatformService
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetEthernetPlatformService.class);

  public BBacnetEthernetPlatformService()
  {
    setPlatformServiceDescription(getLexicon().getText("bacnetPlatformService.description"));
  }

  public void init()
  {
     checkLibrariesLoaded();
  }

  public abstract BacnetEthernetAdapter openAdapter(String adapterName);

  public String getLicenseFeature()
  {
    return "bacnet";
  }

  @Override
  public void serviceStopped()
    throws Exception
  {
    super.serviceStopped();
  }

  protected abstract boolean loadLibraries();

  /**
   * The flag is set whatever loadLibraries returns, so a load that returns false is not retried. A
   * load that throws leaves the flag false, so a later call tries again.
   */
  private void checkLibrariesLoaded()
  {
    if(nativesLoaded)
      return;

    // Load bacnet link library
    loadLibraries();

    // disable native library loading if already set
    nativesLoaded = true;
  }

  /**
   * The subclass fills the three vectors in parallel, so the same index in each describes one
   * adapter. Libraries are loaded first so that the query can rely on them.
   */
  public final void getAdapterChoices(Vector<String> adapterTitles, Vector<String> adapterDescriptions, Vector<String> adapterNames)
    throws Exception
  {
    checkLibrariesLoaded();

    queryForAdapters(adapterTitles, adapterDescriptions, adapterNames);
  }

  protected abstract void queryForAdapters(Vector<String> adapterTitles, Vector<String> adapterDescriptions, Vector<String> adapterNames)
    throws Exception;

  /**
   * Only the base TYPE is listed, and neither subclass here overrides this, so both report the
   * base type.
   */
  public Type[] getServiceTypes()
  {
    return new Type[] { TYPE };
  }

  /**
   * The adapters log under this same logger name.
   */
  protected static final Logger log = Logger.getLogger("bacnet.link.ethernet");
  protected boolean nativesLoaded = false;

  // Debugging related
  private boolean debug = false;

  @SuppressWarnings("unused")
  static void d(String s)
  {
    System.out.println(s);
  }

  /**
   * BAC packet at the HEADER level
   */
  @SuppressWarnings("unused")
  private static final int
    LLC_LENGTH_OFFSET     = 12,
    DSAP_OFFSET           = 14,
    SSAP_OFFSET           = 15,
    LLC_CONTROL_OFFSET    = 16;
}
