// Stand-in for the host framework: a radio button bound to a toggle command of a group.
package javax.baja.ui;

public class BRadioButton extends BWidget
{
  public BRadioButton(String text, boolean selected) { this.text = text; this.selected = selected; }

  public String getText() { return text; }
  public ToggleCommand getCommand() { return command; }
  public void setCommand(ToggleCommand command, boolean showLabel, boolean showIcon) { this.command = command; command.setSelected(selected); }
  public boolean isSelected() { return command == null ? selected : command.isSelected(); }

  protected String describe() { return "radio: " + text + (isSelected() ? " (o)" : " ( )") + (isEnabled() ? "" : " (disabled)"); }

  private final String text;
  private final boolean selected;
  private ToggleCommand command;
}
