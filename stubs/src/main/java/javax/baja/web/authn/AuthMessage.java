// Stand-in for the host framework: an HTTP Authorization header, "<scheme> k=v, k=v" (or a bare token).
package javax.baja.web.authn;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AuthMessage
{
  public static AuthMessage decodeFromString(String s)
  {
    String t = s.trim();
    int sp = t.indexOf(' ');
    if (sp <= 0) throw new IllegalArgumentException("Invalid authorization: " + s);
    AuthMessage m = new AuthMessage(t.substring(0, sp));
    for (String part : t.substring(sp + 1).split(","))
    {
      int eq = part.indexOf('=');
      if (eq <= 0) throw new IllegalArgumentException("Invalid authorization parameter: " + part);
      String v = part.substring(eq + 1).trim();
      if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
      m.params.put(part.substring(0, eq).trim(), v);
    }
    return m;
  }

  private AuthMessage(String scheme) { this.scheme = scheme; }

  public String getScheme() { return scheme; }
  public String getParameter(String name) { return params.get(name); }

  private final String scheme;
  private final Map<String, String> params = new LinkedHashMap<>();
}
