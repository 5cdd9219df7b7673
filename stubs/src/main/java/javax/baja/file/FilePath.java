// Stand-in for the host framework: the path of a file, with its scheme (local files: "file");
// "^" starts a body at the station's home.
package javax.baja.file;

public class FilePath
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
}
