// Stand-in for the host framework: the JS build of the host's alarm module, a dependency of project builds.
package com.tridium.alarm.ux;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public final class BAlarmJsBuild extends BJsBuild
{
  public static final BAlarmJsBuild INSTANCE = new BAlarmJsBuild();
  private BAlarmJsBuild() { super("alarm", new BOrd[] { BOrd.make("module://alarm/rc/alarm.built.min.js") }); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmJsBuild.class);
}
