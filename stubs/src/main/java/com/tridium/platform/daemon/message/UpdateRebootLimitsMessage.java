// Stand-in for the host framework: sets the daemon's limit of reboots after failures within a period.
package com.tridium.platform.daemon.message;

public class UpdateRebootLimitsMessage extends XmlResponseMessage
{
  public UpdateRebootLimitsMessage(int limit, javax.baja.sys.BRelTime period) { super("rebootLimits?limit=" + limit + "&period=" + period.getMillis(), "GET"); stateChange = true; }
}
