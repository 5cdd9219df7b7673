package com.tridium.platDaemon.ui.commissioningwizard;

import javax.baja.ui.BCheckBox;
import javax.baja.ui.BWidget;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;

/**
 * CommissioningWizardStep is one step of the commissioning wizard. Steps are chained by nextStep and priorStep; a
 * section ends at lastStep, whose next step is the step after the section. enter() shows the model's state in the
 * step's content, exit(type) takes it back (type 1 back, 2 next, 4 finish).
 */
public abstract class CommissioningWizardStep
{
  protected CommissioningWizardStep(CommissioningWizardModel wizardModel)
  {
    this.wizardModel = wizardModel;
    this.lastStep = this;
  }

  public abstract String getStepName();
  public String getSectionName() { return getStepName(); }

  public abstract void enter();
  public boolean exit(int type) { return true; }

  /** The wizard buttons that are on (1 back, 2 next, 4 finish). */
  public int getMode() { return 3; }
  public boolean isSkipped() { return false; }
  public boolean isCancelEnabled() { return true; }
  public boolean cancel() { return true; }
  public void abort() {}
  public boolean showCancelPrompt() { return true; }
  public boolean checkBack() { return true; }
  public boolean checkNext() { return true; }

  public void setStepAfterSection(CommissioningWizardStep stepAfterSection)
  {
    this.stepAfterSection = stepAfterSection;
    lastStep.nextStep = stepAfterSection;
    if (stepAfterSection != null) stepAfterSection.priorStep = lastStep;
  }

  public BWidget getWidget() { return content; }
  protected void setContent(BWidget content) { this.content = content; }

  protected LexiconText getLexiconText(String key) { return LexiconText.make("platDaemon", key); }

  /** The text of the step's key ("CommissioningWizard.<step>.<key>"). */
  protected String text(String key, Object... args) { return LEX.getText("CommissioningWizard." + getStepName() + "." + key, args); }

  /** A check box labelled with the text of the step's key. */
  protected BCheckBox box(String key, boolean selected, boolean enabled)
  {
    BCheckBox b = new BCheckBox(text(key));
    b.setSelected(selected);
    b.setEnabled(enabled);
    return b;
  }

  public CommissioningWizardStep nextStep;
  public CommissioningWizardStep priorStep;
  protected CommissioningWizardStep lastStep;
  protected CommissioningWizardStep stepAfterSection;
  protected final CommissioningWizardModel wizardModel;
  private BWidget content;

  protected static final Lexicon LEX = Lexicon.make("platDaemon");
}
