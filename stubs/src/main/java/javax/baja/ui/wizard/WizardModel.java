// Stand-in for the host framework: the model of a wizard: the content of the current step and which buttons are on
// (BACK 1, NEXT 2, FINISH 4).
package javax.baja.ui.wizard;

import javax.baja.ui.BWidget;

public abstract class WizardModel
{
  public static final int BACK = 1, NEXT = 2, FINISH = 4;

  public void setWizard(BWizard wizard) { this.wizard = wizard; }
  public BWizard getWizard() { return wizard; }

  public String getTitle() { return ""; }
  public abstract void init();
  public abstract void back();
  public abstract void next();
  public abstract boolean finish();
  public abstract boolean cancel();

  /** The buttons that are on. */
  public void update(int mode) { this.mode = mode; }
  /** The step's content and the buttons that are on. */
  public void update(BWidget content, int mode) { this.content = content; this.mode = mode; if (wizard != null) wizard.setContent(content); }

  public int getMode() { return mode; }
  public BWidget getContent() { return content; }

  private BWizard wizard;
  private BWidget content;
  private int mode;
}
