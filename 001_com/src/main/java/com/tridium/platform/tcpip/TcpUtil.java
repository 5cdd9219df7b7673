/*
 * Converts BTcpIpHostSettings to and from a hostSettings XML element and keeps the adapter
 * children matched to it. updateFields sets the host-level properties and then adds, updates or
 * removes adapter children so they match the adapter elements. getHostSettingsXml builds the same
 * shape in the other direction. Both go through setFields and getFields, which handle only frozen
 * properties that hold simple values.
 */
package com.tridium.platform.tcpip;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.xml.XElem;

/**
 * TcpUtil moves network settings to and from their XML form:
 * &lt;hostSettings hostName=".." niagaraUsesIpv6=".."&gt;&lt;adapters&gt;&lt;adapter id=".." ipAddress=".." .../&gt;&lt;/adapters&gt;&lt;/hostSettings&gt;.
 * Attributes are named as the properties; the hosts file is not part of it.
 */
public class TcpUtil
{
  public static void updateFields(BTcpIpHostSettings settings, XElem hostSettingsElem)
    throws Exception
  {
    setFields(settings, hostSettingsElem);
    BComponent adapters = settings.getAdapters();
    XElem adaptersElem = hostSettingsElem.elem("adapters");
    // A missing adapters element counts as no adapters, so the removal pass below removes every
    // existing adapter child.
    XElem[] elems = adaptersElem == null ? new XElem[0] : adaptersElem.elems("adapter");
    java.util.Set<String> names = new java.util.HashSet<>();
    for (XElem e : elems)
    {
      // Slot names are escaped ids, and the same escaped names are collected so that the removal
      // pass compares like with like.
      String name = SlotPath.escape(e.get("id"));
      names.add(name);
      BTcpIpAdapterSettings adapter = (BTcpIpAdapterSettings)adapters.get(name);
      // An unknown id gets a new child, which setFields then fills. A repeated id updates the same
      // child a second time, so the later element's attributes win.
      if (adapter == null) adapter = (BTcpIpAdapterSettings)adapters.get(adapters.add(name, new BTcpIpAdapterSettings()));
      setFields(adapter, e);
    }
    // Only dynamic slots are candidates here, so the container's frozen properties are never
    // removed.
    for (Property p : adapters.getDynamicPropertiesArray())
      if (!names.contains(p.getName())) adapters.remove(p);
  }

  public static XElem getHostSettingsXml(BTcpIpHostSettings settings)
    throws Exception
  {
    XElem root = getFields(new XElem("hostSettings"), settings);
    XElem adapters = new XElem("adapters");
    root.addContent(adapters);
    for (BTcpIpAdapterSettings a : settings.getAdapters().getChildren(BTcpIpAdapterSettings.class))
      adapters.addContent(getFields(new XElem("adapter"), a));
    return root;
  }

  private static void setFields(BComplex c, XElem e)
    throws Exception
  {
    for (Property p : c.getFrozenPropertiesArray())
    {
      String v = e.get(p.getName(), null);
      BValue old = c.get(p);
      // An absent attribute leaves the value unchanged. A present one is decoded with the current
      // value's own type, so "true" becomes a boolean for a boolean property, while a vector
      // property is skipped.
      if (v != null && old instanceof BSimple) c.set(p, (BValue)((BSimple)old).decodeFromString(v));
    }
  }

  private static XElem getFields(XElem e, BComplex c)
    throws Exception
  {
    for (Property p : c.getFrozenPropertiesArray())
    {
      BValue v = c.get(p);
      // hostFileContents is skipped by identity, which keeps the hosts file out of the XML. For
      // adapters this check never matches.
      if (v instanceof BSimple && p != BTcpIpHostSettings.hostFileContents) e.addAttr(p.getName(), ((BSimple)v).encodeToString());
    }
    return e;
  }

  /** Loads the settings from the host's daemon ("tcpip" message, a hostSettings element) (040). */
  public static void loadFromSession(BTcpIpHostSettings settings, com.tridium.platform.daemon.BDaemonSession session)
    throws Exception
  {
    updateFields(settings, javax.baja.xml.XParser.make(session.getInputStream(new com.tridium.platform.daemon.message.XmlResponseMessage("tcpip", "GET") {})).parse());
  }
}
