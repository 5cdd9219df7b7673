// Stand-in for the host framework: a wizard window showing its model's current step.
package javax.baja.ui.wizard;

import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BWizard extends BWidget
{
  public BWizard(WizardModel model) { this.model = model; model.setWizard(this); }

  public WizardModel getModel() { return model; }
  public void setContent(BWidget content) { if (get("content") != null) remove("content"); if (content != null && content.getParent() == null) add("content", content); }

  /**
   * Shows the wizard until it finishes or is cancelled. Headless: its step is printed, then the user's answer taken: a
   * button that is on ("back", "next", "finish", "cancel"), or an act on the step's widgets (see UserInput); no answer
   * closes it. Next runs apart from the caller: the wizard waits until it is no longer busy.
   */
  public void open()
  {
    model.init();
    for (boolean open = true; open; )
    {
      int mode = model.getMode(), before = entered;
      System.out.print(dump());
      String a = BDialog.ask(model.getTitle() + " [" + ((mode & WizardModel.BACK) != 0 ? "back/" : "") + ((mode & WizardModel.NEXT) != 0 ? "next/" : "")
        + ((mode & WizardModel.FINISH) != 0 ? "finish/" : "") + "cancel]").trim();
      if (BDialog.act(this, a)) continue;
      if (a.equals("back") && (mode & WizardModel.BACK) != 0) model.back();
      else if (a.equals("next") && (mode & WizardModel.NEXT) != 0) { model.next(); awaitIdle(before); }
      else if (a.equals("finish") && (mode & WizardModel.FINISH) != 0) open = !model.finish();
      else if (a.isEmpty() || a.equals("cancel")) open = !model.cancel() && !a.isEmpty();
    }
  }

  public synchronized void enterBusy() { super.enterBusy(); ++entered; notifyAll(); }
  public synchronized void exitBusy() { super.exitBusy(); notifyAll(); }

  /** Waits until the work begun after the count of busy entries (given 2 s to begin) has ended. */
  private synchronized void awaitIdle(int before)
  {
    try
    {
      for (long end = System.currentTimeMillis() + 2000; entered == before && System.currentTimeMillis() < end; ) wait(50);
      while (isBusy()) wait(50);
    }
    catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }

  private int entered;

  protected String describe() { return "wizard: " + model.getTitle() + " (mode " + model.getMode() + ")"; }

  private final WizardModel model;
}
