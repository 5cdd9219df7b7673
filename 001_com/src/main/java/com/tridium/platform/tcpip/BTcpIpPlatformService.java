/*
 * Exposes the host's TCP/IP configuration as a platform service component. refreshProperties
 * parses the platform provider's network settings XML into the settings property, then overlays
 * read-only DHCP server and link configuration data when the local daemon offers those servlets,
 * then loads the hosts file text; it runs when platform service properties load and on each poll
 * while running. doSavePlatformServiceProperties goes the other way: it checks the edited
 * settings, writes the hosts file, serializes the settings to XML without read-only adapters,
 * updates the IPv6 system property and hands the XML to the platform provider. Provider and
 * hosts-file calls run inside privileged blocks.
 */
package com.tridium.platform.tcpip;

import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.nre.platform.PlatformUtil;
import com.tridium.nre.util.SystemPropertiesUtil;
import com.tridium.platform.BPlatformService;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.LocalSessionUtil;
import com.tridium.platform.tcpip.dhcpd.BDhcpdHostSettings;
import com.tridium.platform.tcpip.dhcpd.DhcpdUtil;
import com.tridium.platform.tcpip.link.BLinkCfgHostSettings;
import com.tridium.platform.tcpip.link.LinkCfgUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BIcon;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

@NiagaraType
@NiagaraProperty(
  name = "settings",
  type = "BTcpIpHostSettings",
  defaultValue = "new BTcpIpHostSettings()",
  flags = 3
)
public class BTcpIpPlatformService
  extends BPlatformService
{
  public BTcpIpHostSettings getSettings() { return (BTcpIpHostSettings)get(settings); }
  public void setSettings(BTcpIpHostSettings v) { set(settings, v, null); }
  public static final Property settings = newProperty(
    3, new BTcpIpHostSettings(), null
  );

//region Lifecycle

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTcpIpPlatformService.class);

  public BTcpIpPlatformService()
  {
    setPlatformServiceDescription(getLexicon().getText("TcpIpPlatformService.description"));
  }
  
  /**
   * Reports every platform as valid for this service, with no operating system check.
   */
  public boolean isValidPlatform()
  {
    return true;
  }
  
  public int getSlotFlags()
  {
    return 0;
  }
  
  public void loadPlatformServiceProperties()
  {
    super.loadPlatformServiceProperties();
    // Runs after the base load, so the settings reflect the host's current network state.
    refreshProperties();
  }
  
  /**
   * Refresh the TcpIpHostSettings (aka network settings) from the platform's
   * network settings and hosts file.
   */
  protected synchronized void refreshProperties()
  {
    try
    {
      XElem hostSettingsElem;
      try
      {
        hostSettingsElem = AccessController.doPrivileged(
          (PrivilegedExceptionAction<XElem>) () ->
            XParser.make(PlatformUtil.getPlatformProvider().getNetworkSettingsXML()).parse());
      }
      catch (PrivilegedActionException pae)
      {
        // Rethrows the wrapped cause itself, so the outer catch wraps the real parse or provider
        // error rather than the privileged-action wrapper.
        throw pae.getException();
      }
      // attrIndex returns -1 when the attribute is absent; the element then takes the
      // niagara.ipv6Enabled system property, or "false" if unset, so the attribute is present
      // before updateFields reads it.
      if (hostSettingsElem.attrIndex("niagaraUsesIpv6") == -1)
      {
        String systemProperty = AccessController.doPrivileged(
          (PrivilegedAction<String>) () -> System.getProperty("niagara.ipv6Enabled", "false"));
        hostSettingsElem.addAttr("niagaraUsesIpv6", String.valueOf(systemProperty));
      }
      
      // The base settings are filled from the XML first; the DHCP and link steps below copy into
      // the same settings object afterwards.
      TcpUtil.updateFields(getSettings(), hostSettingsElem);

      // Without a local daemon, only the XML and the hosts file feed the settings.
      if (LocalSessionUtil.localDaemonIsAvailable())
      {
        BDaemonSession session = LocalSessionUtil.getLocalSession();

        if (session.getHostProperties().supportsServlet("dhcpd"))
        {
          // A fresh object is loaded from the session and the dhcpd config, marked read-only, and
          // only then copied onto the adapters.
          BDhcpdHostSettings dhcpdHostSettings = new BDhcpdHostSettings();

          DhcpdUtil.loadFromSession(dhcpdHostSettings, session);
          DhcpdUtil.loadDhcpdConfFile(dhcpdHostSettings, session);
          DhcpdUtil.setReadOnly(dhcpdHostSettings);

          DhcpdUtil.copyDhcpdSlotToAdapters(dhcpdHostSettings, getSettings());
        }

        if (session.getHostProperties().supportsServlet("linkcfg"))
        {
          // Same sequence as the DHCP block, but the result is copied onto the host settings
          // rather than the adapters.
          BLinkCfgHostSettings linkCfgHostSettings = new BLinkCfgHostSettings();

          LinkCfgUtil.loadFromSession(linkCfgHostSettings, session);
          LinkCfgUtil.loadLinkCfgFile(linkCfgHostSettings, session);
          LinkCfgUtil.setReadOnly(linkCfgHostSettings);

          LinkCfgUtil.copyLinkCfgSlotToHost(linkCfgHostSettings, getSettings());
        }
      }
    }
    catch (Exception e)
    {
      // Any failure here stops the refresh before the hosts file is read.
      throw new BajaRuntimeException("Failed to load network settings", e);
    }
    // Load the hosts file.
    try
    {
      try
      {
        AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {
          getSettings().loadHostFileContents(new FileInputStream(
            new File(PlatformUtil.getPlatformProvider().getHostFileName())));
          return null;
        });
      }
      catch (PrivilegedActionException e)
      {
        // Unwrapping lets a FileNotFoundException reach the dedicated catch, which treats a
        // missing hosts file as empty contents instead of a failure.
        throw e.getException();
      }
    }
    catch (FileNotFoundException fnfe)
    {
      // no hosts file found; default to empty contents
      getSettings().setHostFileContents("");
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException("Failed to load network settings", e);
    }
  }
  
  /**
   * Refresh the settings on each poll while running.
   */
  public void doPoll(Context cx)
  {
    // A stopped service neither polls nor refreshes.
    if (!isRunning())
    {
      return;
    }
    
    super.doPoll(cx);
    refreshProperties();
  }
  
  public void doSavePlatformServiceProperties()
    throws Exception
  {
    if (!isRunning())
    {
      return;
    }
    
    // Read-only settings skip the whole save, including the hosts file and the network XML.
    if (getSettings().getIsReadonly())
    {
      // Read-only host settings are not saved.
      return;
    }
    
    super.doSavePlatformServiceProperties();

    // On Windows, a host name of 16 or more characters is rejected before any file or setting is
    // written.
    if ((getSettings().getHostName().length() > 15) && OperatingSystemEnum.isOS(OperatingSystemEnum.windows))
    {
      throw new BajaRuntimeException(Lexicon.make("platform").getText("TcpIpHostSettings.invalidHostName"));
    }
    
    // check for multiple DHCP or auto IPv6 adapters on QNX
    if (PlatformUtil.isTridiumPlatform() && OperatingSystemEnum.isOS(OperatingSystemEnum.qnx))
    {
      // Only enabled adapters count. For example, two enabled adapters with DHCP on give dhcpCount
      // 2 and the save is rejected; an IPv6 adapter counts only if both IPv6 and IPv6 DHCP are on.
      int dhcpCount = 0;
      int autoIpv6Count = 0;
      
      SlotCursor<Property> c = getSettings().getAdapters().getProperties();
      // next(Class) stops only on properties of that type, so other slots under adapters are
      // skipped.
      while(c.next(BTcpIpAdapterSettings.class))
      {
        BTcpIpAdapterSettings adapter = (BTcpIpAdapterSettings)c.get();
        if (adapter.getIsAdapterEnabled() && adapter.getIsDhcpEnabled())
        {
          dhcpCount++;
        }
        if (adapter.getIsAdapterEnabled() && adapter.getIsIpv6Enabled() && adapter.getIsIpv6DhcpEnabled())
        {
          autoIpv6Count++;
        }
      }
      
      if (dhcpCount > 1)
      {
        throw new BajaRuntimeException(Lexicon.make("platform").getText("TcpIpHostSettings.multipleDhcpAdapters"));
      }
      if (autoIpv6Count > 1)
      {
        throw new BajaRuntimeException(Lexicon.make("platform").getText("TcpIpHostSettings.multipleAutoIPv6Adapters"));
      }
    }
    
    // Save the hosts file.
    try
    {
      // The hosts file is written before the network XML; a failure here stops the save before the
      // provider is called.
      AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {
        String hostFileName = PlatformUtil.getPlatformProvider().getHostFileName();
        try (BufferedOutputStream out = new BufferedOutputStream(
          new FileOutputStream(new File(hostFileName))))
        {
          out.write(getSettings().getHostFileContents().getBytes());
          out.flush();
        }
        return null;
      });
    }
    catch (PrivilegedActionException pae)
    {
      throw new BajaRuntimeException("Failed to save network settings", pae.getException());
    }
    catch (AccessControlException ace)
    {
      // Thrown directly when the privileged call itself is refused, rather than wrapped in
      // PrivilegedActionException.
      throw new BajaRuntimeException("Failed to save network settings", ace);
    }

    XElem hostSettings = TcpUtil.getHostSettingsXml(getSettings());
    // Adapters flagged isReadonly are dropped from the XML sent to the provider; getb defaults to
    // false, so an adapter without the attribute is kept.
    XElem adaptersXElem = hostSettings.elem("adapters");
    if (adaptersXElem != null)
    {
      XElem[] adapterXElems = adaptersXElem.elems("adapter");
      // The loop walks an array fetched up front, so removing elements from adaptersXElem does not
      // shift the entries still to visit.
      for (XElem adapterXElem : adapterXElems)
      {
        if (adapterXElem.getb("isReadonly", false))
        {
          adaptersXElem.removeContent(adapterXElem);
        }
      }
    }
    
    ByteBuffer buffer = new ByteBuffer();
    XWriter writer = new XWriter(buffer.getOutputStream());
    hostSettings.write(writer);
    // The writer is flushed and closed before buffer.toByteArray is read below.
    writer.flush();
    writer.close();
    
    // The system property is set before the provider call, but its result is only checked after
    // that call.
    boolean result = AccessController.doPrivileged(
      (PrivilegedAction<Boolean>) () -> SystemPropertiesUtil.setSystemProperty("niagara.ipv6Enabled",
        String.valueOf(getSettings().getNiagaraUsesIpv6())));
    
    try
    {
      int rc = AccessController.doPrivileged(
        (PrivilegedAction<Integer>) () -> PlatformUtil.getPlatformProvider().setNetworkSettingsXML(
          new String(buffer.toByteArray()))).intValue();
      
      // Both steps must succeed: a false property result or any nonzero provider code, such as 1,
      // fails the save.
      if (!result || (rc != 0))
      {
        throw new BajaRuntimeException("Failed to save network settings");
      }
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException("Failed to save network settings", e);
    }
  }
//endregion Lifecycle

//region BObject

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

//endregion BObject

//region BComponent Overrides

  /**
   * This service has no nav children.
   */
  public boolean hasNavChildren()
  {
    return false;
  }

//endregion BComponent Overrides

//region Icons

  public BIcon getIcon() { return icon; }

  private static final BIcon icon = BIcon.std("deviceNetwork.png");
//endregion
  
}
