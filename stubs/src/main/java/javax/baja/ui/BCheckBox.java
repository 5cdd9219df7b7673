// Stand-in for the host framework: a check box bound to a toggle command.
package javax.baja.ui;

import javax.baja.gx.BFont;

public class BCheckBox extends BButton
{
  public BCheckBox(ToggleCommand command) { super(command); }
  public void setFont(BFont font) { this.font = font; }
  protected String describe() { return "checkBox: " + getCommand().getLabel() + (((ToggleCommand)getCommand()).isSelected() ? " [x]" : " [ ]"); }
  private BFont font;

  public BCheckBox(String label) { this(new ToggleCommand(null, label)); }
  public boolean isSelected() { return ((ToggleCommand)getCommand()).isSelected(); }
  public void setSelected(boolean selected) { ((ToggleCommand)getCommand()).setSelected(selected); }
}
