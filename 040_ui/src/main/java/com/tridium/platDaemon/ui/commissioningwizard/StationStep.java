package com.tridium.platDaemon.ui.commissioningwizard;

import com.tridium.platform.daemon.BAppSurrogate;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;

/**
 * StationStep shows the host's stations and whether the wizard starts the station when it is done (when the host
 * allows station restarts).
 */
public class StationStep
  extends CommissioningWizardStep
{
  public StationStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "station"; }

  public boolean isSkipped() { return wizardModel.isSkipStation(); }

  public void enter()
  {
    BGridPane grid = new BGridPane(1);
    grid.add(null, new BLabel(text("head")));
    for (BAppSurrogate app : wizardModel.getSurrogates()) grid.add(null, new BLabel(text("station", app.getAppName(), app.getAppStatus().getTag())));
    grid.add(null, start = box("start", wizardModel.isStartStation(), wizardModel.restartEnabled));
    setContent(grid);
  }

  public boolean exit(int type)
  {
    wizardModel.setStartStation(start.isSelected());
    return true;
  }

  private BCheckBox start;
}
