package com.tridium.platDaemon.ui.commissioningwizard;

import com.tridium.install.SolutionParameters;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;

/**
 * CommissioningParameters solve the wizard's install scenarios with its task listener, choosing only the installables
 * that the wizard model accepts.
 */
public class CommissioningParameters
  extends SolutionParameters
{
  public CommissioningParameters(DaemonSessionTaskListener listener, CommissioningWizardModel model)
  {
    super(listener, model);
  }
}
