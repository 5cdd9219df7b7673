// Stand-in for the host framework: asks the daemon to start an application (a station) by name.
package com.tridium.platform.daemon.message;

public class StartAppMessage extends XmlResponseMessage
{
  public StartAppMessage(String type, String name) { super("startApp?type=" + q(type) + "&name=" + q(name), "GET"); stateChange = true; }
}
