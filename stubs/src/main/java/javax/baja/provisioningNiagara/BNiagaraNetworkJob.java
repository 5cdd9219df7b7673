// Stand-in for the host framework: a provisioning job over the stations of the Niagara network: its network steps run once, then its station steps on each station.
package javax.baja.provisioningNiagara;

import java.util.LinkedHashSet;
import java.util.Set;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BValueList;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.batchJob.driver.DeviceNetworkJobOp;
import javax.baja.driver.BDevice;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraNetworkJob extends BDeviceNetworkJob
{
  public static final Property alertOnStepFailure = newProperty(0, false, null);
  public boolean getAlertOnStepFailure() { return getBoolean(alertOnStepFailure); }
  public void setAlertOnStepFailure(boolean v) { setBoolean(alertOnStepFailure, v, null); }

  public static final Property alertOnJobSuccess = newProperty(0, false, null);
  public boolean getAlertOnJobSuccess() { return getBoolean(alertOnJobSuccess); }
  public void setAlertOnJobSuccess(boolean v) { setBoolean(alertOnJobSuccess, v, null); }

  /** The ords of the stations the job runs on. */
  public static final Property stations = newProperty(0, new BValueList(), null);
  public BValueList getStations() { return (BValueList)get(stations); }

  /** The steps run once, before the stations' steps. */
  public static final Property initialStage = newProperty(0, new BJobStep(), null);
  public BJobStep getInitialStage() { return (BJobStep)get(initialStage); }

  /** The steps run on each station. */
  public static final Property forEachStationStage = newProperty(0, new BForEachDeviceStage(), null);
  public BForEachDeviceStage getForEachStationStage() { return (BForEachDeviceStage)get(forEachStationStage); }

  /** Runs each station step on each station in turn; the job fails when a run fails. */
  public void run(BBatchJobService svc) throws Exception
  {
    set(startTime, BAbsTime.now(), null);
    set(jobState, BJobState.running, null);
    Set<BDevice> devices = new LinkedHashSet<>();
    for (BValue v : getStations().toArray())
      devices.add((BDevice)BOrd.make(((BString)v).getString()).get(svc));
    DeviceNetworkJobOp op = new DeviceNetworkJobOp(this, devices);
    BJobState result = BJobState.success;
    for (BDeviceJobStep step : getForEachStationStage().getChildren(BDeviceJobStep.class))
      for (BDevice d : devices)
      {
        if (getJobState() != BJobState.running) return;
        BDeviceStepDetails details = step.run(svc, d, op);
        setString(log, getString(log) + d.getName() + ": " + details.getStepDescription() + " " + details.getState() + "\n" + details.getMessages(), null);
        if (details.getState() != BJobState.success) result = BJobState.failed;
      }
    set(endTime, BAbsTime.now(), null);
    set(jobState, result, null);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraNetworkJob.class);
}
