/*
 * Defines one shared JavaScript build for ndio: a single minified script, with the driver build's
 * type declared as its dependency.
 */
package com.tridium.ndio.fe;

import com.tridium.driver.fe.BDriverJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public class BNdioJsBuild
  extends BJsBuild
{
  /**
   * The constructor is private, so INSTANCE below is the only object of this class.
   */
  private BNdioJsBuild(String id, BOrd[] files, Type[] deps) {super(id, files, deps);}
  
  public Type getType() { return TYPE; }
  
  public static final BNdioJsBuild INSTANCE = new BNdioJsBuild("ndio", new BOrd[] { BOrd.make("module://ndio/rc/ndio.built.min.js") }, new Type[] { BDriverJsBuild.TYPE });
  public static final Type TYPE = Sys.loadType(BNdioJsBuild.class);
}
