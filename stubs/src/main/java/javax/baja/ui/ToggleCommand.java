// Stand-in for the host framework: a command that is on or off, as a check box shows it.
package javax.baja.ui;

import javax.baja.util.Lexicon;

public class ToggleCommand extends Command
{
  public ToggleCommand(BWidget owner, Lexicon lexicon, String keyBase) { super(owner, lexicon, keyBase); }

  public boolean isSelected() { return selected; }
  public void setSelected(boolean selected) { this.selected = selected; }

  /** The user's click flips it. */
  public CommandArtifact doInvoke() throws Exception { setSelected(!isSelected()); return null; }

  private boolean selected;

  public ToggleCommand(BWidget owner, String label) { super(owner, label); }
}
