// Stand-in for the host framework: the platform of a remote host as its daemon session reports it: its operating system
// and runtime parts (from the host properties) and its modules (from the daemon's module list).
package com.tridium.install;

import com.tridium.install.part.BModulePart;
import com.tridium.install.part.BNrePart;
import com.tridium.install.part.BOsPart;
import com.tridium.install.part.BPart;
import com.tridium.platform.BPlatformSSLSettings;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.GetModuleListMessage;
import com.tridium.platform.daemon.message.XmlResponseMessage;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

public class BRemoteDaemonPlatform
{
  public BRemoteDaemonPlatform(BDaemonSession session) { this.session = session; }

  public static BRemoteDaemonPlatform make(BDaemonSession session, Object listener) { return new BRemoteDaemonPlatform(session); }

  public BDaemonSession getDaemonSession() { return session; }

  /** The daemon's TLS settings, asked for each time. */
  public BPlatformSSLSettings getPlatformSSLSettings() throws Exception
  {
    javax.baja.xml.XElem e = javax.baja.xml.XParser.make(session.getInputStream(new SslSettingsMessage())).parse();
    BPlatformSSLSettings s = new BPlatformSSLSettings();
    s.setKeyAlias(e.get("keyAlias", ""));
    return s;
  }

  /** The host's properties are read again next time. */
  public void requestReload() throws java.net.ConnectException { session.reloadHostProperties(); }

  public boolean getIsNiagara4() { return session.getHostProperties().isNiagara4(); }

  /** The operating system: the host's os name, lower case without spaces. */
  public BOsPart getOsPart()
  {
    String os = session.getHostProperties().getOsName();
    return new BOsPart(os == null ? "" : os.toLowerCase().replace(" ", ""), BVersion.make(""));
  }

  public BNrePart getNrePart() { return new BNrePart("nre-core-" + getOsPart().getPartName(), BVersion.make(session.getHostProperties().getNrePartVersion())); }

  /** The file name pattern of the configuration distributions for this host's operating system. */
  public String getConfigDistFileName() { return "*" + getOsPart().getPartName() + "*.dist"; }

  /** The host's part that meets the dependency, or null. */
  public BPart getPart(BDependency dep) throws Exception
  {
    if (dep.getPartType() == BOsPart.TYPE) return dep.isMetBy(getOsPart()) ? getOsPart() : null;
    if (dep.getPartType() == BNrePart.TYPE) return !getNrePart().isNull() && dep.isMetBy(getNrePart()) ? getNrePart() : null;
    XElem list = XParser.make(session.getInputStream(new GetModuleListMessage(false, true, true, null))).parse();
    for (XElem item : list.elems("moduleItem"))
      for (XElem m : item.elems("module"))
      {
        BModulePart part = new BModulePart(m.get("name"), BVersion.make(m.get("vendor", ""), m.get("vendorVersion", "")), "", java.util.Optional.empty(), new BDependency[0], null);
        if (dep.isMetBy(part)) return part;
      }
    return null;
  }

  private static final class SslSettingsMessage extends XmlResponseMessage
  {
    SslSettingsMessage() { super("sslSettings", "GET"); }
  }

  private final BDaemonSession session;
}
