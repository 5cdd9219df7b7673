// Stand-in for the host framework: the record of a step's run on one device of the network.
package javax.baja.batchJob.driver;

import javax.baja.batchJob.BJobStepDetails;
import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceStepDetails extends BJobStepDetails
{
  /** The ord of the device. */
  public static final Property deviceId = newProperty(0, BOrd.NULL, null);
  public BOrd getDeviceId() { return (BOrd)get(deviceId); }

  public static final Property deviceDisplayName = newProperty(0, "", null);
  public String getDeviceDisplayName() { return getString(deviceDisplayName); }

  /** The stage of the job that holds this run. */
  public BForEachDeviceStage getForEachDeviceStage(BDeviceNetworkJob job)
  {
    for (BForEachDeviceStage s : job.getChildren(BForEachDeviceStage.class))
      if (getParent() == s) return s;
    throw new IllegalStateException("No stage of " + job.getName() + " holds " + getName());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceStepDetails.class);
}
