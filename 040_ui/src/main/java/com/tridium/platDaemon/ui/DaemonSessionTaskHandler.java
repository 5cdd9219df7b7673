/*
 * Tracks the running daemon session tasks of an owner widget: each started task joins a shared
 * list and makes the owner busy, and each finished one leaves it, ends that busy state and wakes
 * waiters. Every method that touches the list synchronizes on the handler, whose monitor
 * waitAllTasks also waits on. cancelAllTasks marks the handler canceled, which isCanceled reports
 * as a cancel hint.
 */
package com.tridium.platDaemon.ui;

import java.util.ArrayList;
import java.util.List;

import com.tridium.platform.daemon.task.CancelableDaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;
import javax.baja.platform.ICancelHint;
import javax.baja.ui.BWidget;

/**
 * DaemonSessionTaskHandler follows the daemon session tasks of a widget: the owner is busy while any runs; all can be
 * canceled or waited for.
 */
public class DaemonSessionTaskHandler
  implements DaemonSessionTaskListener, ICancelHint
{
  public DaemonSessionTaskHandler(BWidget owner) { this.owner = owner; }

  public void setOwner(BWidget owner) { this.owner = owner; }

  public synchronized void taskStarted(DaemonSessionTask task)
  {
    tasks.add(task);
    if (owner != null) owner.enterBusy();
  }

  public void taskUpdated(DaemonSessionTask task) {}

  public synchronized void taskFinished(DaemonSessionTask task)
  {
    // The owner leaves the busy state only when the task was in the list, so each exitBusy matches
    // one enterBusy.
    if (tasks.remove(task) && owner != null) owner.exitBusy();
    notifyAll();
  }

  public synchronized void cancelAllTasks()
  {
    canceled = true;
    // Tasks that are not cancelable keep running and still hold waitAllTasks.
    for (DaemonSessionTask t : tasks) if (t instanceof CancelableDaemonSessionTask) ((CancelableDaemonSessionTask)t).cancel();
  }

  /** Returns when no task runs any more. */
  public synchronized void waitAllTasks()
  {
    // If the thread is interrupted, it keeps its interrupt flag and returns even while tasks
    // remain.
    while (!tasks.isEmpty())
      try { wait(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
  }

  public boolean isCanceled() { return canceled; }

  private BWidget owner;
  private boolean canceled;
  private final List<DaemonSessionTask> tasks = new ArrayList<>();
}
