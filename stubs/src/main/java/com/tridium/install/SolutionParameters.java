// Stand-in for the host framework: what an install solution is solved with: the task listener and the filter of the installables it may choose.
package com.tridium.install;

import com.tridium.platform.daemon.task.DaemonSessionTaskListener;

public class SolutionParameters
{
  public SolutionParameters(DaemonSessionTaskListener listener, InstallableFilter filter) { this.listener = listener; this.filter = filter; }

  public DaemonSessionTaskListener getListener() { return listener; }
  public InstallableFilter getFilter() { return filter; }

  private final DaemonSessionTaskListener listener;
  private final InstallableFilter filter;
}
