// Stand-in for the host framework: a row of buttons, one per command.
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;

public class BButtonPane extends BWidget
{
  public void add(Command command) { add(null, new BButton(command)); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButtonPane.class);

  public void setUniformColumnWidth(boolean uniform) {}
}
