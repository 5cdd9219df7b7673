// Stand-in for the host framework: the JS build of the host's driver module, a dependency of project builds.
package com.tridium.driver.fe;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public final class BDriverJsBuild extends BJsBuild
{
  public static final BDriverJsBuild INSTANCE = new BDriverJsBuild();
  private BDriverJsBuild() { super("driver", new BOrd[] { BOrd.make("module://driver/rc/driver.built.min.js") }); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDriverJsBuild.class);
}
