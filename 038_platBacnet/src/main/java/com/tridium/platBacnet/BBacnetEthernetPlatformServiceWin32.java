package com.tridium.platBacnet;

import com.tridium.nre.platform.OperatingSystemEnum;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Vector;
import java.util.logging.Level;

import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public class BBacnetEthernetPlatformServiceWin32 extends BBacnetEthernetPlatformService
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetEthernetPlatformServiceWin32.class);

  public boolean isValidPlatform() { return OperatingSystemEnum.isOS(OperatingSystemEnum.windows); }

  /**
   * A missing library becomes a BajaRuntimeException carrying the lexicon's winpcap message; other
   * errors are logged and give false. Because it throws, the base class leaves nativesLoaded false
   * and a later call loads again.
   */
  @Override
   protected boolean loadLibraries()
   {
     // Check for natives already loaded
     if (nativesLoaded)
       return true;

     // Load pcapBacEther library
     return AccessController.doPrivileged((PrivilegedAction<Boolean>)() ->
     {
       try
       {
         log.fine("Loading bacEther native library");
         System.loadLibrary("pcapBacEther");
         log.fine("Loaded bacEther native library");
         nativesLoaded = true;
       }
       catch(UnsatisfiedLinkError ule) // exception is thrown when wpcap missing
       {
         throw new BajaRuntimeException(WINPCAP_IS_MISSING);
       }
       catch (Throwable e)
       {
         log.log(Level.SEVERE, "Cannot load bacEther native library", e);
       }
       return nativesLoaded;
     });
   }

  @Override
  public BacnetEthernetAdapter openAdapter(String adapterName)
  {
    // Callers without a filter choice get BACnet framing.
    return openAdapter(adapterName, EthernetFilter.BACNET);
  }

  /**
   * A null etherType makes the adapter constructor throw IllegalArgumentException.
   */
  public BacnetEthernetAdapter openAdapter(String adapterName, EthernetFilter etherType)
  {
    return new BacnetEthernetAdapterWin32(adapterName, etherType);
  }

  @Override
  protected void queryForAdapters(Vector<String> adapterTitles, Vector<String> adapterDescriptions, Vector<String> adapterNames)
    throws Exception
  {
    BacnetEthernetAdapterWin32.queryForAdapters(adapterTitles, adapterDescriptions, adapterNames);

    // remove rpcap specifier
    for (int i = 0; i < adapterNames.size(); i++)
    {
      String adapterName = adapterNames.get(i);
      if (adapterName != null && adapterName.startsWith(PCAP_ADAPTER_PREFIX))
      {
        String newAdapterName = adapterName.substring(PCAP_ADAPTER_PREFIX.length());
        adapterNames.setElementAt(newAdapterName, i);
      }
    }
  }

  /* Lexicon related to Native Ethernet driver */
  private static Lexicon lex = Lexicon.make("platBacnet");

  private static final String
    WINPCAP_IS_MISSING = lex.getText("winpcap.is.missing");

  private static final String PCAP_ADAPTER_PREFIX = "rpcap://";
}
