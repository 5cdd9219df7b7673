// Stand-in for the host framework: a step of a device-network job run once on each device; each run is recorded in a BDeviceStepDetails child.
package javax.baja.batchJob.driver;

import java.util.Set;
import java.util.concurrent.CancellationException;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BJobStep;
import javax.baja.driver.BDevice;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public abstract class BDeviceJobStep extends BJobStep
{
  /** The type of the factory that made this step. */
  public static final Property factoryType = newProperty(0, BTypeSpec.NULL, null);
  public BTypeSpec getFactoryType() { return (BTypeSpec)get(factoryType); }
  public void setFactoryType(BTypeSpec v) { set(factoryType, v, null); }

  /** Does the step's work on the device, recording the result in the details. */
  protected abstract void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice device, DeviceNetworkJobOp op)
    throws Exception;

  /** The devices this step may not run on at the same time as on the device: all of them by default. */
  public Set<BDevice> getParallelExecutionConflicts(BBatchJobService svc, BDevice device, Set<BDevice> allDevices, DeviceNetworkJobOp op)
  {
    return allDevices;
  }

  /** Runs the step on the device: adds the details of the run, and fails it on an exception or leaves it a success. */
  public BDeviceStepDetails run(BBatchJobService svc, BDevice device, DeviceNetworkJobOp op)
  {
    BDeviceStepDetails details = new BDeviceStepDetails();
    details.set(BDeviceStepDetails.deviceId, device.getHandleOrd() == null ? BOrd.NULL : device.getHandleOrd(), null);
    details.setString(BDeviceStepDetails.deviceDisplayName, device.getDisplayName(null), null);
    details.setString(BDeviceStepDetails.stepDescription, getType().getDisplayName(null), null);
    details.set(BDeviceStepDetails.startTime, BAbsTime.now(), null);
    details.set(BDeviceStepDetails.state, BJobState.running, null);
    detailsHolder().add(null, details);
    try
    {
      doRun(svc, details, device, op);
      if (!details.getState().isComplete()) details.success();
    }
    catch (CancellationException e)
    {
      details.complete(BJobState.canceled);
    }
    catch (Exception e)
    {
      details.failed(e);
    }
    return details;
  }

  /** Throws when the running details of this step on the device were asked to stop. */
  protected void checkCanceled(BDevice device)
  {
    for (BDeviceStepDetails d : detailsHolder().getChildren(BDeviceStepDetails.class))
      if (d.getState() == BJobState.canceling && d.getDeviceDisplayName().equals(device.getDisplayName(null)))
        throw new CancellationException(device.getName());
  }

  /** Where the details of the runs go: the stage holding this step, else the step itself. */
  private BJobStep detailsHolder() { return getParent() instanceof BForEachDeviceStage ? (BForEachDeviceStage)getParent() : this; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceJobStep.class);
}
