/*
 * Shows how the host authenticates, then takes a user and password for the platform user into the
 * model when the step is left.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.ui.BLabel;
import javax.baja.ui.BPasswordField;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;

/**
 * AuthStep shows how the host authenticates platform users and takes new credentials for the platform user into the model.
 */
public class AuthStep
  extends CommissioningWizardStep
{
  public AuthStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "auth"; }

  public boolean isSkipped() { return wizardModel.isSkipAuth(); }

  public void enter()
  {
    BGridPane grid = new BGridPane(2);
    grid.add(null, new BLabel(text("method")));
    grid.add(null, new BLabel(String.valueOf(wizardModel.getAuthMethod())));
    grid.add(null, new BLabel(text("user")));
    // The user field starts with the model's file domain admin user.
    grid.add(null, userField = new BTextField(wizardModel.getFileDomainAdminUser(), 30));
    grid.add(null, new BLabel(text("password")));
    grid.add(null, passwordField = new BPasswordField("", 30));
    setContent(grid);
  }

  public boolean exit(int type)
  {
    // With an empty password, neither the credentials nor the changed flag are set, so a typed
    // user name alone is dropped. This check runs for every exit type, including back.
    if (!passwordField.getText().isEmpty())
    {
      wizardModel.setNewCredentials(new BUsernameAndPassword(userField.getText(), BPassword.make(passwordField.getText())));
      wizardModel.setAuthUsersChanged(true);
    }
    return true;
  }

  private BTextField userField, passwordField;
}
