// Stand-in for the host framework: the "view:" part of an ord, naming a view and its parameters ("?name=value").
package javax.baja.naming;

public class ViewQuery implements OrdQuery
{
  public ViewQuery(String body) { this.body = body; }

  public String getScheme() { return "view"; }
  public String getBody() { return body; }

  private final String body;
}
