// Stand-in for the host framework: a button of a command dialog; invoking the base command closes the dialog with its result.
package com.tridium.platform.ui.util;

import javax.baja.gx.BImage;
import javax.baja.ui.BAccelerator;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;

public class DialogCommand extends Command
{
  public DialogCommand(BWidget owner, int result, String label, BImage icon, BAccelerator accelerator, String description)
  {
    super(owner, label, icon, accelerator, description);
    this.result = result;
  }

  /** The Cancel button (result 0). */
  public static DialogCommand makeCancel(BWidget owner) { return new DialogCommand(owner, 0, javax.baja.ui.util.UiLexicon.bajaui().getText("commands.cancel.label"), null, null, null); }

  public int getResult() { return result; }

  public CommandArtifact doInvoke() throws Exception { closed = true; return null; }

  boolean closed;
  private final int result;
}
