// Stand-in for the host framework: the body of a "history:" ord: /device/name, or ^name (this station) or @name.
package javax.baja.history;

import javax.baja.naming.OrdQuery;

public class HistoryQuery implements OrdQuery
{
  public HistoryQuery(String body)
  {
    this.body = body;
    if (body.startsWith("^") || body.startsWith("@")) { device = body.substring(0, 1); name = body.substring(1); }
    else
    {
      String b = body.startsWith("/") ? body.substring(1) : body;
      int i = b.indexOf('/');
      device = i < 0 ? "" : b.substring(0, i);
      name = b.substring(i + 1);
    }
  }

  public String getScheme() { return "history"; }
  public String getBody() { return body; }
  public String getDeviceName() { return device; }
  public String getHistoryName() { return name; }
  public String toString() { return "history:" + body; }

  private final String body, device, name;
}
