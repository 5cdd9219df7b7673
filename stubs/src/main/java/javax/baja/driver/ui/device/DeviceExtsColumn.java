// Stand-in for the host framework: the manager column listing a device's extensions (its components that the given device type has too).
package javax.baja.driver.ui.device;

import java.util.StringJoiner;

import javax.baja.driver.BDevice;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.workbench.mgr.MgrColumn;

public class DeviceExtsColumn extends MgrColumn
{
  public DeviceExtsColumn(BDevice prototype) { super("exts", 0); this.prototype = prototype; }

  public String toDisplayString(Object row)
  {
    StringJoiner j = new StringJoiner(", ");
    if (row instanceof BComponent)
      for (Property p : prototype.getFrozenPropertiesArray())
        if (prototype.get(p) instanceof BComponent && ((BComponent)row).get(p.getName()) != null) j.add(p.getName());
    return j.toString();
  }

  private final BDevice prototype;
}
