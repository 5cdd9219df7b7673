// Stand-in for the oBIX toolkit: a list of contract uris (the "is" and "of" attributes).
package obix;

import java.util.ArrayList;

public class Contract
{
  public Contract(String list)
  {
    for (String s : list.trim().split("\\s+")) if (!s.isEmpty()) uris.add(new Uri(s));
  }
  public int size() { return uris.size(); }
  public Uri get(int i) { return uris.get(i); }
  public boolean contains(Uri u) { for (Uri x : uris) if (x.equals(u)) return true; return false; }
  public String toString() { StringBuilder s = new StringBuilder(); for (Uri u : uris) s.append(s.length() > 0 ? " " : "").append(u.get()); return s.toString(); }

  ArrayList<Uri> uris = new ArrayList<>();
}
