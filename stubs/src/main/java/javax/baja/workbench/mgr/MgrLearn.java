// Stand-in for the host framework: the discovery table of a manager, filled from a job; the
// discoveries that the user adds become new components through an add dialog.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;

public abstract class MgrLearn
{
  protected MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected abstract MgrColumn[] makeColumns();
  public MgrColumn[] getColumns() { if (columns == null) { columns = makeColumns(); for (MgrColumn c : columns) c.manager = manager; } return columns; }

  public boolean isExisting(Object discovery, BComponent component) { return false; }
  public void jobComplete(BJob job) {}
  public abstract MgrTypeInfo[] toTypes(Object discovery);
  public void toRow(Object discovery, MgrEditRow row) throws Exception {}

  public BJob getJob() { return job; }
  public void setJob(BOrd ord) throws javax.baja.sys.BajaException { setJob(ord == null || ord.isNull() ? null : (BJob)ord.get(Sys.getStation())); }

  /** Watches the job and calls jobComplete when it ends. */
  public void setJob(BJob job)
  {
    this.job = job;
    if (job == null) return;
    new Subscriber()
    {
      public void event(BComponentEvent e)
      {
        if (e.getSlot() != BJob.jobState || job.getJobState() == BJobState.running) return;
        unsubscribe(job);
        jobComplete(job);
      }
    }.subscribe(job);
  }

  public void updateRoots(Object[] roots) { this.roots = roots.clone(); }
  public Object[] getRoots() { return roots; }

  /** The container's component that the discovery already is, or null. */
  public BComponent getExisting(Object discovery)
  {
    for (BComponent c : manager.getModel().getRows()) if (isExisting(discovery, c)) return c;
    return null;
  }

  /** The user adds the discoveries: each gets a new component of its first type, named name, in the container. */
  public void add(Object[] discoveries, String name, Context cx) throws Exception
  {
    List<MgrEditRow> rows = new ArrayList<>();
    MgrEditRow.Edit edit = new MgrEditRow.Edit((BComponent)manager.getCurrentValue());
    for (Object d : discoveries)
    {
      MgrEditRow row = new MgrEditRow(toTypes(d)[0].newInstance(), name, d, edit);
      toRow(d, row);
      rows.add(row);
    }
    manager.getModel().addInstances(rows.toArray(new MgrEditRow[0]), cx);
  }

  private final BAbstractManager manager;
  private MgrColumn[] columns;
  private BJob job;
  private Object[] roots = new Object[0];

  /** The manager loads its container: the learn is told of it. */
  public void load(BComponent target) {}
}
