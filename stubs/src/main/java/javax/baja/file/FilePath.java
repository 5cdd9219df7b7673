// Stand-in for the host framework: the query of a "file:" ord: "^a/b" under the station home,
// "!a/b" under the system home, "/a/b" absolute, else relative to the station home.
package javax.baja.file;

import javax.baja.naming.OrdQuery;

public class FilePath implements OrdQuery
{
  public FilePath(String body) { this.body = body; }

  public String getScheme() { return "file"; }
  public String getBody() { return body; }
  public boolean isSysHomeAbsolute() { return body.startsWith("!"); }
  public boolean isStationHomeAbsolute() { return body.startsWith("^"); }

  /** The names of the path, without its root mark. */
  public String[] getNames()
  {
    String p = body.replaceFirst("^[\\^!]?/*", "");
    return p.isEmpty() ? new String[0] : p.split("/+");
  }

  public String toString() { return "file:" + body; }

  private final String body;
}
