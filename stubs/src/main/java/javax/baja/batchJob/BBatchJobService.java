// Stand-in for the host framework: the station service that holds the batch jobs run, one child each.
package javax.baja.batchJob;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBatchJobService extends BAbstractService
{
  /** Removes the job that started at that time. */
  public void disposeJob(BAbsTime startTime)
  {
    for (BComponent c : getChildComponents())
    {
      Property p = c.getProperty("startTime");
      if (p != null && startTime.equals(c.get(p))) remove(c.getName());
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBatchJobService.class);

  /** Adds the job as a child and runs it on a thread of its own; the job keeps its own state. */
  public BBatchJob submitJob(BBatchJob job, javax.baja.sys.Context cx)
  {
    add(null, job, cx);
    Thread t = new Thread(() -> {
      try { job.run(this); }
      catch (Exception e) { java.util.logging.Logger.getLogger("batchJob").log(java.util.logging.Level.WARNING, "Job " + job.getName() + " failed", e); }
    }, "BatchJob:" + job.getName());
    t.setDaemon(true);
    t.start();
    return job;
  }
}
