package com.tridium.platDaemon.ui.commissioningwizard;

import javax.baja.ui.BLabel;

/**
 * LexiconStep shows the lexicon locales to install on the host.
 */
public class LexiconStep
  extends CommissioningWizardStep
{
  public LexiconStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "lexicon"; }

  public boolean isSkipped() { return wizardModel.skipLexicon; }

  public void enter() { setContent(new BLabel(text("head", wizardModel.lexLocalesToInstall.size()))); }
}
