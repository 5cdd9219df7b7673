/*
 * Lists the stations a daemon hosts by sending an apps GET message on the session and turning each
 * app element of the XML answer into a station surrogate.
 */
package com.tridium.platDaemon;

import java.util.ArrayList;
import java.util.List;

import com.tridium.platform.daemon.BAppSurrogate;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.BStationSurrogate;
import com.tridium.platform.daemon.message.XmlResponseMessage;
import javax.baja.platform.BStationStatus;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * SessionSurrogates are the applications (stations) of a daemon's host, as its "apps" message lists them.
 */
public class SessionSurrogates
{
  public SessionSurrogates(BDaemonSession session) { this.session = session; }

  public BAppSurrogate[] getAll()
    throws Exception
  {
    List<BAppSurrogate> l = new ArrayList<>();
    // The message is an empty anonymous subclass of XmlResponseMessage, and its response stream is
    // parsed whole.
    XElem apps = XParser.make(session.getInputStream(new XmlResponseMessage("apps", "GET") {})).parse();
    // An app without a status attribute is taken as idle.
    for (XElem a : apps.elems("app")) l.add(new BStationSurrogate(session, a.get("name"), BStationStatus.make(a.get("status", "idle"))));
    return l.toArray(new BAppSurrogate[0]);
  }

  private final BDaemonSession session;
}
