// Stand-in for the host framework: reports a station's summary fields (key=value) to the daemon.
package com.tridium.platform.daemon.message;

public class ReportStatusMessage extends XmlResponseMessage
{
  public ReportStatusMessage(String[] keys, String[] values) { super(query(keys, values), "GET"); stateChange = true; }

  private static String query(String[] keys, String[] values)
  {
    StringBuilder s = new StringBuilder("reportStatus");
    for (int i = 0; i < keys.length; ++i) s.append(i == 0 ? '?' : '&').append(q(keys[i])).append('=').append(q(values[i]));
    return s.toString();
  }
}
