// Stand-in for the host framework: the settings of a Workbench service (an agent on the service's type).
package com.tridium.workbench.service;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWbServiceSpec
  extends BComponent
{
  public static final Property autoStart = newProperty(0, false, null);

  public boolean getAutoStart() { return getBoolean(autoStart); }
  public void setAutoStart(boolean v) { setBoolean(autoStart, v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbServiceSpec.class);
}
