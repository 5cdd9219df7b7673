// Stand-in for the host framework: is told when a daemon session task starts, changes and ends.
package com.tridium.platform.daemon.task;

public interface DaemonSessionTaskListener
{
  DaemonSessionTaskListener NULL_TASK_LISTENER = new DaemonSessionTaskListener() {};

  default void taskStarted(DaemonSessionTask task) {}
  default void taskUpdated(DaemonSessionTask task) {}
  default void taskFinished(DaemonSessionTask task) {}
}
