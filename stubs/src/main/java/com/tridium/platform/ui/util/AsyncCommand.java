// Stand-in for the host framework: a command whose work runs apart from the UI; headless, it runs when invoked.
package com.tridium.platform.ui.util;

import javax.baja.sys.BModule;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;

public abstract class AsyncCommand extends Command
{
  public AsyncCommand(BWidget owner, BModule module, String keyBase) { super(owner, module, keyBase); }

  public abstract void doInvokeAsync();

  public CommandArtifact doInvoke() { doInvokeAsync(); return null; }
}
