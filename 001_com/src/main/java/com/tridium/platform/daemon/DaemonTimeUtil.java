package com.tridium.platform.daemon;

import javax.baja.sys.BAbsTime;
import javax.baja.xml.XParser;
import com.tridium.platform.daemon.message.XmlResponseMessage;

/**
 * DaemonTimeUtil reads the clock of a daemon's host.
 */
public class DaemonTimeUtil
{
  /** The host's time ("localTime" message: millis). */
  public static BAbsTime getLocalTime(BDaemonSession session)
    throws Exception
  {
    return BAbsTime.make(XParser.make(session.getInputStream(new XmlResponseMessage("localTime", "GET") {})).parse().getl("millis", 0L));
  }
}
