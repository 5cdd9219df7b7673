// Stand-in for the host framework: when a job runs: its trigger mode (e.g. manual, daily, interval).
package javax.baja.control.trigger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTimeTrigger extends BComponent
{
  public static final Property triggerMode = newProperty(0, "manual", null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeTrigger.class);
}
