/*
 * Builds a check box for each wizard section from the model's skip, require and enable flags. Only
 * a move to the next step writes the choices back as skip flags.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;

/**
 * FirstStep chooses the sections of the wizard to run: a check box for each section the model can skip; a section the
 * host requires is checked and cannot be unchecked, one the model disables cannot be checked.
 */
public class FirstStep
  extends CommissioningWizardStep
{
  public FirstStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "first"; }

  public void enter()
  {
    CommissioningWizardModel m = wizardModel;
    BGridPane grid = new BGridPane(1);
    grid.add(null, new BLabel(text("head", m.getTitle())));
    // Each section with flags follows one rule: it is checked when it is not skipped or is
    // required, and it can be changed only when it is enabled and not required. For example,
    // requireLicense true gives a checked box that cannot be changed.
    grid.add(null, license = box("license", !m.skipLicense || m.requireLicense, m.enableLicense && !m.requireLicense));
    grid.add(null, profiles = box("runtimeProfiles", !m.skipRuntimeProfiles, true));
    grid.add(null, station = box("station", !m.skipStation, true));
    grid.add(null, dist = box("dist", !m.skipDistInstall || m.requireDistStep, !m.requireDistStep));
    // TCP is checked only when it is not skipped and is also enabled.
    grid.add(null, tcp = box("tcp", !m.skipTcp && m.enableTcp, m.enableTcp));
    grid.add(null, time = box("syncLocalTime", !m.skipSyncLocalTime || m.requireSyncLocalTime, m.enableSyncLocalTime && !m.requireSyncLocalTime));
    grid.add(null, password = box("systemPassword", !m.skipSystemPassword || m.requireSystemPassword, m.enableSystemPassword && !m.requireSystemPassword));
    grid.add(null, auth = box("auth", !m.skipAuth || m.requireAuth, m.enableAuth && !m.requireAuth));
    setContent(grid);
  }

  public boolean exit(int type)
  {
    // Type 2 is next. Back leaves the model's flags as they were.
    if (type != 2) return true;
    CommissioningWizardModel m = wizardModel;
    m.skipLicense = !license.isSelected();
    m.skipRuntimeProfiles = !profiles.isSelected();
    m.skipStation = !station.isSelected();
    m.skipDistInstall = !dist.isSelected();
    m.skipTcp = !tcp.isSelected();
    // The sync-local-time choice sets both the skip flag and the sync flag, as opposites.
    m.setSkipSyncLocalTime(!time.isSelected());
    m.setSyncLocalTime(time.isSelected());
    m.skipSystemPassword = !password.isSelected();
    m.skipAuth = !auth.isSelected();
    return true;
  }

  /**
   * Only the next button is on.
   */
  public int getMode() { return 2; }

  private BCheckBox license, profiles, station, dist, tcp, time, password, auth;
}
