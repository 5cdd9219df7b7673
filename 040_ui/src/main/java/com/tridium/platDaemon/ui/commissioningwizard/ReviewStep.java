package com.tridium.platDaemon.ui.commissioningwizard;

import java.util.List;

import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;

/**
 * ReviewStep shows what finishing the wizard carries out on the host; with nothing to carry out there are no changes.
 */
public class ReviewStep
  extends CommissioningWizardStep
{
  public ReviewStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "review"; }

  public void enter()
  {
    BGridPane grid = new BGridPane(1);
    List<String> todo = FinishPane.carryOut(wizardModel, null);
    wizardModel.setNoChanges(todo.isEmpty());
    grid.add(null, new BLabel(text(todo.isEmpty() ? "noChanges" : "head")));
    for (String t : todo) grid.add(null, new BLabel(t));
    setContent(grid);
  }

  /** Back and finish. */
  public int getMode() { return 5; }
}
