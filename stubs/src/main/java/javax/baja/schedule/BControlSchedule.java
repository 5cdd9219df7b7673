// Stand-in for the host framework: a schedule with an output that its execute action brings up to date.
package javax.baja.schedule;

import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BControlSchedule extends BAbstractSchedule
{
  public static final Property lastModified = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getLastModified() { return (BAbsTime)get(lastModified); }
  public void setLastModified(BAbsTime t) { set(lastModified, t, null); }

  public static final Action execute = newAction(0, null);
  public void execute() { invoke(execute, null, null); }

  /** The output at a time. */
  public abstract BStatusValue getOutput(BAbsTime t);

  /** Sets the out slot to the output at this time. */
  public void doExecute() { set("out", getOutput(BAbsTime.now()).newCopy()); }

  /** The schedules' work runs on the schedule module's worker queue: at start and after each change. */
  static final com.tridium.schedule.ExecutionQueue queue = new com.tridium.schedule.ExecutionQueue("ScheduleExecution", true);

  public void started() throws Exception { queue.enqueue(executor); }

  public void changed(Property p, Context cx)
  {
    if (isRunning() && p != lastModified && !p.getName().equals("out")) queue.enqueue(executor);
  }

  private final Runnable executor = new Runnable()
  {
    public void run() { if (isRunning()) execute(); }
    public String toString() { return "execute " + getSlotPath(); }
  };

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BControlSchedule.class);
}
