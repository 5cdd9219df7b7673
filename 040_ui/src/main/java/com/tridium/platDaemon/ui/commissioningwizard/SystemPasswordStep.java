/*
 * Asks for the current and new system passphrase, with both fields empty on each visit.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import javax.baja.security.BPassword;
import javax.baja.ui.BLabel;
import javax.baja.ui.BPasswordField;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;

/**
 * SystemPasswordStep takes the host's current and new system passphrase into the model.
 */
public class SystemPasswordStep
  extends CommissioningWizardStep
{
  public SystemPasswordStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "systemPassword"; }

  public boolean isSkipped() { return wizardModel.isSkipSystemPassword(); }

  public void enter()
  {
    BGridPane grid = new BGridPane(2);
    grid.add(null, new BLabel(text("old")));
    grid.add(null, oldField = new BPasswordField("", 30));
    grid.add(null, new BLabel(text("new")));
    grid.add(null, newField = new BPasswordField("", 30));
    setContent(grid);
  }

  public boolean exit(int type)
  {
    // The old passphrase is stored even when its field is left empty.
    wizardModel.setOldSystemPassword(BPassword.make(oldField.getText()));
    // An empty new field becomes null, which finishing treats as no passphrase change.
    wizardModel.setNewSystemPassword(newField.getText().isEmpty() ? null : BPassword.make(newField.getText()));
    return true;
  }

  private BTextField oldField, newField;
}
