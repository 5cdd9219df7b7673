// Stand-in for the host framework: the platform of a remote host as its daemon session reports it.
package com.tridium.install;

import com.tridium.platform.BPlatformSSLSettings;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.XmlResponseMessage;

public class BRemoteDaemonPlatform
{
  public BRemoteDaemonPlatform(BDaemonSession session) { this.session = session; }

  public BDaemonSession getDaemonSession() { return session; }

  /** The daemon's TLS settings, asked for each time. */
  public BPlatformSSLSettings getPlatformSSLSettings() throws Exception
  {
    javax.baja.xml.XElem e = javax.baja.xml.XParser.make(session.getInputStream(new SslSettingsMessage())).parse();
    BPlatformSSLSettings s = new BPlatformSSLSettings();
    s.setKeyAlias(e.get("keyAlias", ""));
    return s;
  }

  private static final class SslSettingsMessage extends XmlResponseMessage
  {
    SslSettingsMessage() { super("sslSettings", "GET"); }
  }

  private final BDaemonSession session;
}
