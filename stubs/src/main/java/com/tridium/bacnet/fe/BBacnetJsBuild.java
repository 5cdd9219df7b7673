// Stand-in for the host framework: the JS build of the host's bacnet module, a dependency of project builds.
package com.tridium.bacnet.fe;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public final class BBacnetJsBuild extends BJsBuild
{
  public static final BBacnetJsBuild INSTANCE = new BBacnetJsBuild();
  private BBacnetJsBuild() { super("bacnet", new BOrd[] { BOrd.make("module://bacnet/rc/bacnet.built.min.js") }); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetJsBuild.class);
}
