/*
 * Shows one check box per runtime profile, checked when the model enables it. On exit, the model's
 * set is replaced only when the choice differs.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;

/**
 * RuntimeProfileStep chooses the runtime profiles enabled on the host: a check box for each profile.
 */
public class RuntimeProfileStep
  extends CommissioningWizardStep
{
  public RuntimeProfileStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "runtimeProfiles"; }

  public boolean isSkipped() { return wizardModel.skipRuntimeProfiles; }

  public void enter()
  {
    BGridPane grid = new BGridPane(1);
    grid.add(null, new BLabel(text("head")));
    // Boxes from an earlier visit are dropped, so the exit reads only the ones now shown.
    boxes.clear();
    for (RuntimeProfile p : RuntimeProfile.values())
    {
      BCheckBox b = new BCheckBox(p.name());
      b.setSelected(wizardModel.getEnabledRuntimeProfiles().contains(p));
      boxes.put(p, b);
      grid.add(null, b);
    }
    setContent(grid);
  }

  public boolean exit(int type)
  {
    Set<RuntimeProfile> chosen = EnumSet.noneOf(RuntimeProfile.class);
    for (Map.Entry<RuntimeProfile, BCheckBox> e : boxes.entrySet()) if (e.getValue().isSelected()) chosen.add(e.getKey());
    // An unchanged choice leaves runtimeProfilesChanged as it was. The flag is only ever set here,
    // never cleared.
    if (!chosen.equals(wizardModel.getEnabledRuntimeProfiles()))
    {
      wizardModel.setEnabledRuntimeProfiles(chosen);
      wizardModel.runtimeProfilesChanged = true;
    }
    return true;
  }

  /**
   * The map keeps the boxes in the order of RuntimeProfile.values().
   */
  private final Map<RuntimeProfile, BCheckBox> boxes = new LinkedHashMap<>();
}
