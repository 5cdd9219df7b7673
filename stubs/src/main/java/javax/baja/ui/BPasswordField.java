// Stand-in for the host framework: a one-line text entry widget that shows its text masked.
package javax.baja.ui;

public class BPasswordField
  extends BTextField
{
  public BPasswordField(String text, int visibleColumns) { super(text, visibleColumns); }

  protected String describe() { return "passwordField: " + "*".repeat(getText().length()); }
}
