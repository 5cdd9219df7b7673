// Stand-in for the host framework: sets the station the daemon runs (none: clears it) and its start options.
package com.tridium.platform.daemon.message;

public class UpdateStationMessage extends XmlResponseMessage
{
  public UpdateStationMessage() { super("updateStation", "GET"); stateChange = true; }

  public UpdateStationMessage(String name, boolean autoStart, boolean restartOnFailure, boolean x, boolean y)
  {
    super("updateStation?name=" + q(name) + "&autoStart=" + autoStart + "&restartOnFailure=" + restartOnFailure, "GET");
    stateChange = true;
  }
}
