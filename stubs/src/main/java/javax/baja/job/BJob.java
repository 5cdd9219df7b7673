// Stand-in for the host framework: a job that runs on its own thread, mounted in the station's
// Jobs folder (under Services) so that its ord resolves, with a state, a progress and a log.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.util.BFolder;

public abstract class BJob extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY, BJobState.unknown, null);
  public BJobState getJobState() { return (BJobState)get(jobState); }

  public static final Property progress = newProperty(Flags.READONLY, 0, null);
  public int getProgress() { return getInt(progress); }

  public static final Property failureCause = newProperty(Flags.READONLY, "", null);
  public String getFailureCause() { return getString(failureCause); }

  public JobLog log() { return log; }

  public boolean isAlive() { return getJobState() == BJobState.running; }

  public void progress(int percent) { setInt(progress, percent); }

  public void failed(Throwable t)
  {
    setString(failureCause, String.valueOf(t));
    set(jobState, BJobState.failed);
    log.message("failed: " + t);
  }

  /** Runs the job's work. */
  protected abstract void doRun(Context cx) throws Exception;

  /** Mounts the job and starts it on its own thread; the job's ord. */
  public BOrd submit(Context cx)
  {
    BFolder jobs = null;
    if (Sys.getStation() != null && Sys.getStation().get("Services") instanceof BComponent)
    {
      BComponent services = (BComponent)Sys.getStation().get("Services");
      if (!(services.get("Jobs") instanceof BFolder)) services.add("Jobs", new BFolder());
      jobs = (BFolder)services.get("Jobs");
    }
    if (jobs != null) jobs.add(getType().getTypeName() + "?", this);
    else start();
    set(jobState, BJobState.running);
    Thread t = new Thread(() -> {
      try
      {
        doRun(cx);
        if (getJobState() == BJobState.running) { progress(100); set(jobState, BJobState.success); }
      }
      catch (Throwable e) { failed(e); }
    }, "Job:" + getType().getTypeName());
    t.setDaemon(true);
    t.start();
    return getSlotPath() == null ? BOrd.NULL : getAbsoluteOrd();
  }

  private final JobLog log = new JobLog();
}
