// Stand-in for the host framework: sets the platform's date, time and time zone (and optionally its time server).
package com.tridium.platform.daemon.message;

import javax.baja.sys.BAbsTime;
import javax.baja.timezone.BTimeZone;

public class UpdateTimeMessage extends XmlResponseMessage
{
  public UpdateTimeMessage(BAbsTime time, String timeServer, BTimeZone timeZone, boolean useTimeServer)
  {
    super("updateTime?millis=" + time.getMillis() + "&timeZone=" + q(timeZone.getId())
      + (timeServer == null ? "" : "&timeServer=" + q(timeServer)) + "&useTimeServer=" + useTimeServer, "GET");
    stateChange = true;
  }
}
