// Stand-in for the host framework: the path of a file, with its scheme (local files: "file");
// "^" starts a body at the station's home.
package javax.baja.file;

public class FilePath implements javax.baja.naming.OrdQuery
{
  public FilePath(String body) { this("file", body); }

  public FilePath(String scheme, String body)
  {
    this.scheme = scheme;
    this.body = body;
  }

  public String getScheme() { return scheme; }
  public String getBody() { return body; }
  public boolean isAbsolute() { return body.startsWith("/"); }
  public String getName() { return body.substring(body.lastIndexOf('/') + 1); }
  public FilePath merge(String name) { return new FilePath(scheme, body.endsWith("/") || body.endsWith("^") ? body + name : body + "/" + name); }
  public String toString() { return body; }

  private final String scheme;
  private final String body;

  /** A "!" path, under the system home. */
  public boolean isSysHomeAbsolute() { return body.startsWith("!"); }

  /** The names of the path, without its root mark. */
  public String[] getNames()
  {
    String p = body.replaceFirst("^[\\^!]?/*", "");
    return p.isEmpty() ? new String[0] : p.split("/+");
  }
}
