// Stand-in for the host framework: the "view:" part of an ord, naming a view and its parameters ("?name=value").
package javax.baja.naming;

public class ViewQuery implements OrdQuery
{
  public ViewQuery(String body) { this.body = body; }

  public String getScheme() { return "view"; }
  public String getBody() { return body; }

  private final String body;

  /** The value of the view parameter ("[view id]?name=value;..."), or the default. */
  public String getParameter(String name, String def)
  {
    String b = getBody();
    b = b.substring(b.indexOf('?') + 1);
    for (String p : b.split(";"))
    {
      int i = p.indexOf('=');
      if (i > 0 && p.substring(0, i).equals(name)) return p.substring(i + 1);
    }
    return def;
  }
}
