// Stand-in for the host framework: a slot path ("/a/b") as an ord query of the slot scheme, and the
// escaping of names into slot names ($xx for characters other than letters, digits and '_').
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

public class SlotPath implements OrdQuery
{
  public SlotPath(String body) { this.body = body; }

  public String getScheme() { return "slot"; }
  public String getBody() { return body; }
  public boolean isAbsolute() { return body.startsWith("/"); }

  public String[] getNames()
  {
    List<String> l = new ArrayList<>();
    for (String n : body.split("/")) if (!n.isEmpty()) l.add(n);
    return l.toArray(new String[0]);
  }

  public SlotPath getParentPath()
  {
    int i = body.lastIndexOf('/');
    return i <= 0 ? (isAbsolute() && body.length() > 1 ? new SlotPath("/") : null) : new SlotPath(body.substring(0, i));
  }

  public String toString() { return "slot:" + body; }

  public static boolean isValidName(String name)
  {
    if (name == null || name.isEmpty()) return false;
    for (int i = 0; i < name.length(); ++i)
    {
      char c = name.charAt(i);
      if (!(Character.isLetterOrDigit(c) && c < 128) && c != '_' && c != '$') return false;
    }
    return !Character.isDigit(name.charAt(0));
  }

  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      boolean plain = (c < 128 && Character.isLetterOrDigit(c) && !(i == 0 && Character.isDigit(c))) || c == '_';
      if (plain) b.append(c);
      else if (c < 256) b.append('$').append(String.format("%02x", (int)c));
      else b.append("$u").append(String.format("%04x", (int)c));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    if (s == null) return null;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 5 <= s.length() && s.charAt(i + 1) == 'u') { b.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16)); i += 5; }
      else if (c == '$' && i + 3 <= s.length()) { b.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
      else b.append(c);
    }
    return b.toString();
  }

  private final String body;

  public String toDisplayString() { return unescape(body); }

  public SlotPath(String scheme, String body) { this(body); }
}
