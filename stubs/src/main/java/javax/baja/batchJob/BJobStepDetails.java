// Stand-in for the host framework: the record of one run of a batch job's step: what it did, when, its state and its log file.
package javax.baja.batchJob;

import javax.baja.file.BIFile;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJobStepDetails extends BComponent
{
  public static final Property stepDescription = newProperty(0, "", null);
  public String getStepDescription() { return getString(stepDescription); }

  public static final Property startTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getStartTime() { return (BAbsTime)get(startTime); }

  public static final Property endTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getEndTime() { return (BAbsTime)get(endTime); }

  public static final Property state = newProperty(0, BJobState.unknown, null);
  public BJobState getState() { return (BJobState)get(state); }

  /** The ord of the step's log file. */
  public static final Property logFile = newProperty(0, BOrd.NULL, null);

  /** The step's log file, its ord resolved against the base. */
  public BIFile findLogFile(BObject base) { return (BIFile)((BOrd)get(logFile)).get(base); }

  /** Asks the step to stop: a step not complete is canceling. */
  public void cancel() { if (!getState().isComplete()) set(state, BJobState.canceling); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobStepDetails.class);
}
