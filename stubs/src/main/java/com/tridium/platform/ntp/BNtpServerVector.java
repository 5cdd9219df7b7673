// Stand-in for the host framework: the time servers of an NTP service, one dynamic slot a server line.
package com.tridium.platform.ntp;

import javax.baja.sys.BVector;
import javax.baja.sys.Property;

public class BNtpServerVector extends BVector
{
  /** Makes the vector hold exactly these server lines, in order. */
  public void sync(String[] lines)
  {
    for (Property p : getDynamicPropertiesArray()) remove(p);
    for (String l : lines) if (!l.trim().isEmpty()) add("server?", new BNtpServer(l.trim()));
  }

  public int getPropertyCount() { return getDynamicPropertiesArray().length; }

  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BNtpServerVector.class);
}
