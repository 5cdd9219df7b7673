/*
 * Loads the DHCP server settings from the host daemon into BDhcpdHostSettings and copies each
 * adapter's flag onto the matching BTcpIpAdapterSettings. The calls must come in order.
 * loadFromSession sets the conf path and the adapter flags. loadDhcpdConfFile needs that path.
 * copyDhcpdSlotToAdapters runs once the network adapters are loaded.
 */
package com.tridium.platform.tcpip.dhcpd;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.baja.file.FilePath;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.GetFileMessage;
import com.tridium.platform.daemon.message.XmlResponseMessage;
import com.tridium.platform.tcpip.BTcpIpAdapterSettings;
import com.tridium.platform.tcpip.BTcpIpHostSettings;

/**
 * DhcpdUtil reads the daemon's DHCP server settings ("dhcpd":
 * &lt;dhcpd conf_file_path=".."&gt;&lt;adapter id=".." enabled=".."/&gt;&lt;/dhcpd&gt;) and its dhcpd.conf, and
 * puts them on the host's network adapters.
 */
public class DhcpdUtil
{
  public static final String DHCPD_SERVLET_NAME = "dhcpd";
  public static final String DHCPD_SLOT_NAME = "dhcpdEnabled";

  public static void loadFromSession(BDhcpdHostSettings settings, BDaemonSession session)
    throws Exception
  {
    // A host without the dhcpd servlet returns at once, leaving the settings as they were, path
    // and adapters included.
    if (!session.getHostProperties().supportsServlet(DHCPD_SERVLET_NAME)) return;
    XElem root = XParser.make(session.getInputStream(new XmlResponseMessage(DHCPD_SERVLET_NAME, "GET") {})).parse();
    settings.setDhcpdConfPath(root.get("conf_file_path"));
    BComponent adapters = settings.getAdapters();
    // Old flags are cleared first so that adapters the daemon no longer reports disappear. An
    // adapter element without an enabled attribute counts as false.
    adapters.removeAll();
    for (XElem a : root.elems("adapter"))
      adapters.add(SlotPath.escape(a.get("id")), BBoolean.make(a.getb("enabled", false)));
  }

  public static void loadDhcpdConfFile(BDhcpdHostSettings settings, BDaemonSession session)
    throws Exception
  {
    InputStream in = session.getInputStream(new GetFileMessage(new FilePath(settings.getDhcpdConfPath()), session.getFileSpace()));
    // A null stream becomes an exception that names the path, instead of a later failure inside
    // the read.
    if (in == null) throw new NullPointerException("Missing dhcpd.conf file at " + settings.getDhcpdConfPath());
    try (InputStream i = in)
    {
      settings.setDhcpdConf(new String(i.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  public static void setReadOnly(BDhcpdHostSettings settings)
  {
    settings.setIsReadOnly(true);
  }

  /** Each adapter the DHCP server knows gets (or updates) its "dhcpdEnabled" slot. */
  public static void copyDhcpdSlotToAdapters(BDhcpdHostSettings dhcpd, BTcpIpHostSettings hostSettings)
  {
    for (BTcpIpAdapterSettings adapter : hostSettings.getAdapters().getChildren(BTcpIpAdapterSettings.class))
    {
      // Both sides use escaped adapter ids as slot names, so the lookup matches when the ids are
      // equal. An adapter the DHCP server doesn't list is skipped and keeps any dhcpdEnabled slot
      // it already had.
      BBoolean enabled = (BBoolean)dhcpd.getAdapters().get(adapter.getName());
      if (enabled == null) continue;
      // The first call adds a dynamic slot with flags 3, and later calls only replace its value.
      if (adapter.get(DHCPD_SLOT_NAME) == null) adapter.add(DHCPD_SLOT_NAME, enabled, 3);
      else adapter.set(DHCPD_SLOT_NAME, enabled);
    }
  }
}
