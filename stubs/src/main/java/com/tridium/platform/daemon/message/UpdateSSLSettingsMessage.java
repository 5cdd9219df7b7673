// Stand-in for the host framework: stores the platform's TLS settings (port, key alias, protocol).
package com.tridium.platform.daemon.message;

import com.tridium.platform.BPlatformSSLSettings;

public class UpdateSSLSettingsMessage extends XmlResponseMessage
{
  public UpdateSSLSettingsMessage(BPlatformSSLSettings settings, boolean restart)
  {
    super("updateSSLSettings?keyAlias=" + q(settings.getKeyAlias()) + "&restart=" + restart, "GET");
    stateChange = true;
  }
}
