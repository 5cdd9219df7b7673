// Stand-in for the host framework: a wizard window showing its model's current step.
package javax.baja.ui.wizard;

import javax.baja.ui.BWidget;

public class BWizard extends BWidget
{
  public BWizard(WizardModel model) { this.model = model; model.setWizard(this); }

  public WizardModel getModel() { return model; }
  public void setContent(BWidget content) { if (get("content") != null) remove("content"); if (content != null && content.getParent() == null) add("content", content); }

  protected String describe() { return "wizard: " + model.getTitle() + " (mode " + model.getMode() + ")"; }

  private final WizardModel model;
}
