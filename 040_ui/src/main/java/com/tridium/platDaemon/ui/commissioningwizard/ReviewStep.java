package com.tridium.platDaemon.ui.commissioningwizard;

import com.tridium.install.installable.BInstallable;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;

/**
 * ReviewStep shows what finishing the wizard installs on the host; with nothing to install there are no changes.
 */
public class ReviewStep
  extends CommissioningWizardStep
{
  public ReviewStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "review"; }

  public void enter()
  {
    BGridPane grid = new BGridPane(1);
    wizardModel.setNoChanges(wizardModel.getDistSolution() == null);
    if (wizardModel.isNoChanges()) grid.add(null, new BLabel(text("noChanges")));
    else
    {
      grid.add(null, new BLabel(text("head")));
      for (BInstallable i : wizardModel.getDistSolution().getToInstall()) grid.add(null, new BLabel(text("install", i)));
    }
    setContent(grid);
  }

  /** Back and finish. */
  public int getMode() { return 5; }
}
