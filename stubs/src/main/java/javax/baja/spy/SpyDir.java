// Stand-in for the host framework: a spy page with child pages; it lists links to them.
package javax.baja.spy;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class SpyDir extends Spy
{
  public String[] list() { return children.keySet().toArray(new String[0]); }
  public Spy find(String name) { return children.get(name); }
  public void add(String name, Spy spy) { children.put(name, spy); }
  public void remove(String name) { children.remove(name); }

  public void write(SpyWriter out) throws Exception
  {
    out.w("<ul>\n");
    for (String name : list()) out.w("<li><a href='").safe(name).w("/'>").safe(name).w("</a></li>\n");
    out.w("</ul>\n");
  }

  private final Map<String, Spy> children = new ConcurrentSkipListMap<>();

  public String getTitle() { return getClass().getSimpleName(); }
}
