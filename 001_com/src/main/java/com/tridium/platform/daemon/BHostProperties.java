package com.tridium.platform.daemon;

import java.util.HashSet;
import java.util.Set;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
 * BHostProperties is what a daemon reports of its host (/platformInfo) and which servlets it
 * offers (/servlets). It is dirty until loaded, and again once the daemon's start time changes.
 */
public class BHostProperties
  extends BComponent
{
  public void reset()
  {
    info = null;
    servlets.clear();
    isDirty = true;
  }

  public boolean getIsDirty() { return isDirty; }
  public void setIsDirty(boolean v) { isDirty = v; }

  public void load(XElem platformInfo)
  {
    info = platformInfo;
    sessionTimestamp = platformInfo.get("started", null);
  }

  /** Takes newer figures; a new start time marks the properties dirty. */
  public void update(XElem platformInfo)
  {
    String started = platformInfo.get("started", null);
    if (started != null) checkTimestamp(started);
    info = platformInfo;
  }

  public void loadServletsInfo(XElem servletsElem)
  {
    servlets.clear();
    for (XElem s : servletsElem.elems("servlet")) servlets.add(s.get("name"));
  }

  /** A daemon that was started again since the load makes the properties dirty. */
  public void checkTimestamp(String timestamp)
  {
    if (sessionTimestamp != null && !sessionTimestamp.equals(timestamp)) isDirty = true;
    sessionTimestamp = timestamp;
  }

  public boolean supportsServlet(String name) { return servlets.contains(name); }
  public String getDaemonVersion() { return info == null ? null : info.get("daemonVersion", null); }
  public String getHostId() { return info == null ? "" : info.get("hostId", ""); }
  public String getOsName() { return info == null ? null : info.get("osName", null); }
  public String getSessionTimestamp() { return sessionTimestamp; }
  public boolean isFips() { return info != null && info.getb("fips", false); }
  // Read by the platform daemon views (040): the platformInfo attributes of the same names.
  public String getNrePartVersion() { return info == null ? "" : info.get("nreVersion", ""); }
  public boolean getAllowStationRestart() { return info == null || info.getb("allowStationRestart", true); }
  public boolean hasFullAccess() { return info == null || info.getb("fullAccess", true); }
  public boolean getIsNpsdk() { return info != null && info.getb("npsdk", false); }
  public String getModelName() { return info == null ? "" : info.get("model", ""); }
  public String getEnabledRuntimeProfileNames() { return info == null ? null : info.get("enabledRuntimeProfiles", null); }
  public boolean isNiagara4()
  {
    String v = getDaemonVersion();
    return v != null && v.startsWith("4.");
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHostProperties.class);

  private XElem info;
  private String sessionTimestamp;
  private boolean isDirty = true;
  private final Set<String> servlets = new HashSet<>();
}
