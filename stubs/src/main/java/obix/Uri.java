// Stand-in for the oBIX toolkit: a uri, resolved to the object it names once read.
package obix;

public class Uri
{
  public Uri(String s) { this.s = s; }
  public String get() { return s; }
  public String getPath() { try { String p = new java.net.URI(s).getPath(); return p == null ? s : p; } catch (Exception e) { return s; } }
  public Uri resolve(Uri rel) { try { return new Uri(new java.net.URI(s).resolve(rel.s).toString()); } catch (Exception e) { return rel; } }
  public boolean isResolved() { return resolved != null; }
  public Obj getResolved() { return resolved; }
  public void setResolved(Obj o) { resolved = o; }
  public boolean equals(Object o) { return o instanceof Uri && ((Uri)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
  public String toString() { return s; }

  String s;
  Obj resolved;
}
