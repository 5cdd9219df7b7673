// Stand-in for the host framework: a one-line text entry widget.
package javax.baja.ui;

public class BTextField
  extends BWidget
{
  public BTextField(String text, int visibleColumns, boolean editable)
  {
    this.text = text;
    this.editable = editable;
  }

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }
  protected String describe() { return "textField" + (editable ? "" : " (read only)") + ": " + text; }

  private String text;
  private final boolean editable;
}
