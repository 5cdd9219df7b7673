// Stand-in for the host framework: shows the failure of a command to the user.
package com.tridium.platform.ui.util;

import javax.baja.ui.BDialog;
import javax.baja.ui.Command;

public final class CommandUtil
{
  private CommandUtil() {}

  public static void error(Command command, Throwable e) { BDialog.error(command.getOwner(), command.getLabel() + ": " + e); }
}
