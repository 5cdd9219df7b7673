package com.tridium.platform.daemon;

import javax.baja.xml.XElem;

/**
 * DaemonText is the message of a daemon's XML error answer: its "message" attribute, else its text.
 */
public class DaemonText
{
  public DaemonText(XElem elem)
  {
    String m = elem.get("message", null);
    message = m != null ? m : elem.text() != null ? elem.text().trim() : elem.name();
  }

  public final String message;
}
