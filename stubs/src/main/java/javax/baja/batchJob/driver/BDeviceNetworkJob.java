// Stand-in for the host framework: a batch job run over the devices of a network: who submitted it, when it ran, its state, and its steps (children).
package javax.baja.batchJob.driver;

import java.util.ArrayList;
import java.util.List;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.job.BJobState;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceNetworkJob extends javax.baja.batchJob.BBatchJob implements BINavNode
{
  public static final Property submitUser = newProperty(0, "", null);
  public String getSubmitUser() { return getString(submitUser); }

  public static final Property startTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getStartTime() { return (BAbsTime)get(startTime); }

  public static final Property endTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getEndTime() { return (BAbsTime)get(endTime); }

  public static final Property jobState = newProperty(0, BJobState.unknown, null);
  public BJobState getJobState() { return (BJobState)get(jobState); }

  /** The job's log, a line per message. */
  public static final Property log = newProperty(0, "", null);

  /** The details of all steps, step by step. */
  public BJobStepDetails[] getJobStepDetails()
  {
    List<BJobStepDetails> l = new ArrayList<>();
    for (BJobStep s : getChildren(BJobStep.class))
      for (BJobStepDetails d : s.getChildren(BJobStepDetails.class)) l.add(d);
    return l.toArray(new BJobStepDetails[0]);
  }

  /** Cancels a running job: its steps not complete are canceling, the job canceled. */
  public void cancel()
  {
    if (getJobState() != BJobState.running) return;
    for (BJobStepDetails d : getJobStepDetails()) d.cancel();
    set(endTime, BAbsTime.now());
    set(jobState, BJobState.canceled);
    setString(log, getString(log) + "canceled\n");
  }

  /** The base that the job's ords (its log files, the services) resolve against. */
  public BObject getOrdBase() { return this; }

  public String getNavName() { return getName(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetworkJob.class);
}
