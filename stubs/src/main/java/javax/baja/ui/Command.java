// Stand-in for the host framework: a user command of a widget, labelled from its lexicon ("<keyBase>.label").
package javax.baja.ui;

import javax.baja.util.Lexicon;

public class Command
{
  public Command(BWidget owner, String lexiconModule, String keyBase)
  {
    this.owner = owner;
    this.label = Lexicon.make(lexiconModule).getText(keyBase + ".label");
  }

  public BWidget getOwner() { return owner; }
  public String getLabel() { return label; }

  /** The work of the command; the host calls it when the user runs the command. */
  public CommandArtifact doInvoke() throws Exception { return null; }

  private final BWidget owner;
  private final String label;

  public Command(BWidget owner, String label, javax.baja.gx.BImage icon, BAccelerator accelerator, String description)
  {
    this.owner = owner;
    this.label = label;
  }

  /** A command with that label. */
  public Command(BWidget owner, String label) { this.owner = owner; this.label = label; }

  /** A command labelled from that lexicon ("<keyBase>.label"). */
  public Command(BWidget owner, Lexicon lexicon, String keyBase) { this.owner = owner; this.label = lexicon.getText(keyBase + ".label"); }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isEnabled() { return enabled; }
  private boolean enabled = true;

  /** A command labelled from the module's lexicon ("<keyBase>.label") (040). */
  public Command(BWidget owner, javax.baja.sys.BModule module, String keyBase) { this(owner, Lexicon.make(module), keyBase); }
}
