/*
 * QNX variant of the BACnet Ethernet service. It is valid only on a Tridium platform running QNX.
 * It loads the "bacnet" native library under privilege and creates QNX adapters. Adapters are
 * listed in one of two ways: off a Tridium platform, by probing device files under QNX_ETHERNET;
 * on one, as a fixed pair of names chosen by host model.
 */
package com.tridium.platBacnet;

import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.nre.platform.PlatformUtil;
import com.tridium.sys.NreLib;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetEthernetPlatformServiceQnx extends BBacnetEthernetPlatformService
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetEthernetPlatformServiceQnx.class);

  private static final String TITLE = "Ethernet NET";
  private static final String DESC  = "QNX BACnet Ethernet support";

  /**
   * Query valid platform
   */
  public boolean isValidPlatform()
  {
    return PlatformUtil.isTridiumPlatform() && OperatingSystemEnum.isOS(OperatingSystemEnum.qnx);
  }

  @Override
  protected boolean loadLibraries()
  {
    // This repeats the base class check, so a direct call after a successful load returns at once.
    if (nativesLoaded)
    {
      return true;
    }

    // Any Throwable, including a missing library, is logged here and gives false instead of
    // propagating.
    return AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> {
      try
      {
        log.fine("Loading bacnet native library");
        System.loadLibrary("bacnet");
        nativesLoaded = true;
      }
      catch (Throwable e)
      {
        log.log(Level.SEVERE, "Cannot load bacnet native library", e);
      }
      return nativesLoaded;
    });
  }

  @Override
  public BacnetEthernetAdapter openAdapter(String adapterName)
  {
    return new BacnetEthernetAdapterQnx(adapterName);
  }

  @Override
  protected void queryForAdapters(Vector<String> adapterTitles, Vector<String> adapterDescriptions, Vector<String> adapterNames)
  {
    // Each index i is tried as en<i> and then as dm<i>, and probing stops at the first index where
    // neither file exists. For example, with /dev/bn-en0 and /dev/bn-dm1 present but no file for
    // index 2, the names are en0 and dm1 and the titles are "Ethernet NET0" and "Ethernet NET1".
    if (!PlatformUtil.isTridiumPlatform())
    {
      String adapterName;
      int i = 0;
      while (true)
      {
        adapterName = "en" + i;
        File f = new File(BBacnetEthernetPlatformServiceQnx.QNX_ETHERNET + adapterName);
        if (!AccessController.doPrivileged((PrivilegedAction<Boolean>)f::exists))
        {
          adapterName = "dm" + i;
          f = new File(BBacnetEthernetPlatformServiceQnx.QNX_ETHERNET + adapterName);
        }

        if (!AccessController.doPrivileged((PrivilegedAction<Boolean>)f::exists)) break;

        adapterTitles.addElement(TITLE + i);
        adapterDescriptions.addElement(DESC + i);
        adapterNames.addElement(adapterName);

        i++;
      }
      return;
    }

    String adapterName;
    // A "titan" host, matched without regard to case, uses the dm prefix and every other host uses
    // en. Both cases always give exactly two adapters, index 0 and 1.
    if ("titan".equalsIgnoreCase(NreLib.getHostModel().toLowerCase(Locale.US)))
    {
      adapterName = "dm";
    }
    else
    {
      adapterName = "en";
    }
    for(int i = 0; i < 2; i++)
    {
      adapterTitles.addElement(TITLE + i);
      adapterDescriptions.addElement(DESC + i);
      adapterNames.addElement(adapterName + i);
    }
  }

  /**
   * BacnetEthernetAdapterQnx also checks this path when it starts the packet filter.
   */
  protected static final String QNX_ETHERNET = "/dev/bn-";
}
