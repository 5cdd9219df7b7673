// Stand-in for the host framework: the diagnostics pages ("spy") of the runtime.
package javax.baja.spy;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Spy
{
  public static final SpyDir ROOT = new SpyDir();

  public abstract void write(SpyWriter out) throws Exception;

  public static class SpyDir extends Spy
  {
    public void add(String name, Spy spy) { kids.put(name, spy); }
    public Spy get(String name) { return kids.get(name); }
    public void write(SpyWriter out) throws Exception { for (String k : kids.keySet()) out.println(k); }
    private final Map<String, Spy> kids = new LinkedHashMap<>();
  }
}
