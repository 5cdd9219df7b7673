// Stand-in for the host framework: a path of virtual components ("virtual:" ord), absolute or relative with "../" steps.
package javax.baja.virtual;

import javax.baja.naming.OrdQuery;

public class VirtualPath implements OrdQuery
{
  public VirtualPath(String body) { this.body = body; }

  public String getScheme() { return "virtual"; }
  public String getBody() { return body; }

  /** The number of leading "../" steps. */
  public int getBackupDepth()
  {
    int n = 0;
    while (body.startsWith("../", 3 * n) || body.substring(3 * n).equals("..")) { ++n; if (3 * n > body.length()) break; }
    return n;
  }

  public String toString() { return getScheme() + ":" + body; }

  private final String body;
}
