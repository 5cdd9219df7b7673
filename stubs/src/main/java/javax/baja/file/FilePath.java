// Stand-in for the host framework: the path of a file, with its scheme (local files: "file").
package javax.baja.file;

public final class FilePath
{
  public FilePath(String scheme, String body)
  {
    this.scheme = scheme;
    this.body = body;
  }

  public String getScheme() { return scheme; }
  public String getBody() { return body; }
  public boolean isAbsolute() { return body.startsWith("/"); }
  public String toString() { return scheme + ":" + body; }

  private final String scheme;
  private final String body;
}
