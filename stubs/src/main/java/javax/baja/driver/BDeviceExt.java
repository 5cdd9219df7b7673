// Stand-in for the host framework: an extension of a device (a child component that adds one function to it).
package javax.baja.driver;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDeviceExt extends BComponent
{
  /** The device that holds this extension. */
  public BDevice getDevice() { BComponent p = getParentComponent(); return p instanceof BDevice ? (BDevice)p : null; }

  /** Called by the host once the station has run its start-up work. */
  public void atSteadyState() throws Exception {}

  public boolean isParentLegal(BComponent parent) { return parent instanceof BDevice; }
  public BIcon getIcon() { return BIcon.std("deviceExt.png"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceExt.class);
}
