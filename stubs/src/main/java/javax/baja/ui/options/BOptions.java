// Stand-in for the host framework: the user's options of one kind, a component kept under its name for the run.
package javax.baja.ui.options;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BOptions extends BComponent
{
  /** The options of that name (a new one of the type the first time). */
  public static BOptions load(String name, Type type) throws Exception
  {
    BOptions o = SAVED.get(name);
    if (o == null) { o = (BOptions)type.getInstance(); o.name = name; }
    return o;
  }

  public void save() { SAVED.put(name, this); }

  private String name;
  private static final Map<String, BOptions> SAVED = new ConcurrentHashMap<>();
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOptions.class);
}
