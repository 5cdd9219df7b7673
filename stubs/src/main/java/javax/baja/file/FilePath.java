// Stand-in for the host framework: the path of a file; "^" starts it at the station's home.
package javax.baja.file;

public class FilePath
{
  public FilePath(String body) { this.body = body; }

  public String getBody() { return body; }
  public String getName() { return body.substring(body.lastIndexOf('/') + 1); }
  public FilePath merge(String name) { return new FilePath(body.endsWith("/") || body.endsWith("^") ? body + name : body + "/" + name); }
  public String toString() { return body; }

  private final String body;
}
