// Stand-in for the host framework: a dialog of an HTML view; its form is posted back to its command.
package javax.baja.hx;

import javax.baja.util.LexiconText;

public abstract class Dialog
{
  public Dialog(LexiconText title, Command command) { this.title = title; this.command = command; }

  /** True when the op carries the posted form of this dialog. */
  public boolean isSubmit(HxOp op) { return "true".equals(op.getFormValue(SUBMIT)); }

  /** Writes the dialog: its title, its content and the submit that posts it to the command. */
  public void open(HxOp op) throws Exception
  {
    op.getHtmlWriter().w("<div class='hx-dialog'><div class='hx-dialog-title'>").safe(title.getText()).w("</div>");
    writeContent(op);
    op.getHtmlWriter().w("<input type='hidden' name='").w(op.scope(SUBMIT)).w("' value='true'/>")
      .w("<button onclick='").w(command.getInvokeCode(op)).w("'>OK</button></div>");
  }

  protected abstract void writeContent(HxOp op) throws Exception;

  public static final String SUBMIT = "dialogSubmit";
  private final LexiconText title;
  private final Command command;

  /** A dialog with a plain title. */
  public Dialog(String title, Command command) { this(LexiconText.make("", title), command); }
}
