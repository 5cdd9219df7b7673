/*
 * Declares the "gx" JavaScript build as a single shared instance that points at one minified
 * bundle file in the gx module.
 */
package com.tridium.gx.ux;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public class BGxJsBuild
  extends BJsBuild
{
  private BGxJsBuild(String id, BOrd[] files) { super(id, files); }

  public Type getType() { return TYPE; }

  /**
   * The id "gx" and the file list are fixed here and handed to the BJsBuild constructor.
   */
  public static final BGxJsBuild INSTANCE =
    new BGxJsBuild("gx",
      new BOrd[]
      {
        BOrd.make("module://gx/rc/gx.built.min.js")
      }
    );

  public static final Type TYPE = Sys.loadType(BGxJsBuild.class);
}
