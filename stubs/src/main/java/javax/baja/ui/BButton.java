// Stand-in for the host framework: a button that runs its command.
package javax.baja.ui;

public class BButton
  extends BWidget
{
  public BButton(Command command, boolean showLabel, boolean showIcon) { this.command = command; }

  public Command getCommand() { return command; }
  protected String describe() { return "button: " + command.getLabel(); }

  private final Command command;

  public BButton(Command command) { this(command, true, true); }

  /** A button with that label, running the command set later. */
  public BButton(String label) { this(new Bound(label)); }
  public void setCommand(Command c, boolean showLabel, boolean showIcon) { ((Bound)command).target = c; }
  private static class Bound extends Command
  {
    Bound(String label) { super(null, label); }
    public CommandArtifact doInvoke() throws Exception { return target == null || !target.isEnabled() ? null : target.doInvoke(); }
    Command target;
  }

  /** Fired when the button is pressed. */
  public static final javax.baja.sys.Topic actionPerformed = newTopic(0, null);

  // Added for the platform daemon views (040).
  public void setFont(javax.baja.gx.BFont font) {}
  public void setPadding(javax.baja.gx.BInsets padding) {}
}
