// Stand-in for the host framework: the path of a file, with its scheme (local files: "file"), a path of
// names rooted at a home ("!" install, "~" user, "^" station, "^^" protected station) or "/".
package javax.baja.file;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the body once into an optional root, the first match of "^^", "!", "~", "^" or "/", and
 * its non-empty names; equality, hashing and ordering compare the body text alone, so "a/b" and
 * "a//b" differ.
 */
public class FilePath implements javax.baja.naming.OrdQuery
{
  public FilePath(String body) { this("file", body); }

  public FilePath(String scheme, String body)
  {
    this.scheme = scheme;
    this.body = body;
    String rest = body;
    for (String r : new String[] { "^^", "!", "~", "^", "/" }) if (rest.startsWith(r)) { root = r; rest = rest.substring(r.length()); break; }
    for (String n : rest.split("/")) if (!n.isEmpty()) names.add(n);
  }

  public FilePath merge(String name) { return new FilePath(scheme, body.isEmpty() || body.endsWith("/") || body.equals(root) ? body + name : body + "/" + name); }
  public FilePath merge(FilePath p) { FilePath f = this; for (String n : p.names) f = f.merge(n); return f; }
  public FilePath getParent() { return names.isEmpty() ? null : new FilePath(scheme, (root == null ? "" : root) + String.join("/", names.subList(0, names.size() - 1))); }
  public String getName() { return names.isEmpty() ? "" : names.get(names.size() - 1); }
  public int depth() { return names.size(); }
  public String nameAt(int i) { return names.get(i); }
  public String[] getNames() { return names.toArray(new String[0]); }
  public String getScheme() { return scheme; }
  public String getBody() { return body; }
  public boolean isAbsolute() { return root != null; }
  public boolean isStationHomeAbsolute() { return "^".equals(root); }
  public boolean isProtectedStationHomeAbsolute() { return "^^".equals(root); }
  public boolean isSysHomeAbsolute() { return "!".equals(root); }
  public boolean isUserHomeAbsolute() { return "~".equals(root); }
  public String toString() { return body; }
  public boolean equals(Object o) { return o instanceof FilePath && ((FilePath)o).body.equals(body); }
  public int hashCode() { return body.hashCode(); }

  private final String scheme;
  private final String body;
  private String root;
  private final List<String> names = new ArrayList<>();

  public int compareTo(FilePath other) { return toString().compareTo(other.toString()); }
}
