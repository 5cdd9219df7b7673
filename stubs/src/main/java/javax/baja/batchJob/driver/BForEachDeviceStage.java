// Stand-in for the host framework: a step of a device-network job run once per device; its details are the devices' runs.
package javax.baja.batchJob.driver;

import javax.baja.batchJob.BJobStep;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BForEachDeviceStage extends BJobStep
{
  /** The state of the device's last run in this stage, unknown when it has none. */
  public BJobState getDeviceState(BOrd deviceId)
  {
    BJobState s = BJobState.unknown;
    for (BDeviceStepDetails d : getChildren(BDeviceStepDetails.class))
      if (d.getDeviceId().equals(deviceId)) s = d.getState();
    return s;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BForEachDeviceStage.class);
}
