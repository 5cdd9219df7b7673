/*
 * Describes one JavaScript build, "jsPlayground": a single minified bundle that depends on the web
 * editors build.
 */
package com.tridium.docdeveloper.ux;

import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

/**
 * JsPlaygroundJsBuild
 *
 */
public final class BJsPlaygroundJsBuild
  extends BJsBuild
{

  /**
   * Private, so INSTANCE is the only instance.
   */
  private BJsPlaygroundJsBuild(String id, BOrd[] files, Type[] deps)
  {
    super(id, files, deps);
  }

  @Override
  public Type getType()
  {
    return TYPE;
  }

  /**
   * INSTANCE is built before TYPE is assigned; getType reads TYPE only when called, after class
   * initialization.
   */
  public static final BJsPlaygroundJsBuild INSTANCE = new BJsPlaygroundJsBuild(
      "jsPlayground",
      new BOrd[] {
          BOrd.make("module://docDeveloper/rc/JsPlayground.built.min.js")
      },
      new Type[] {
          BWebEditorsJsBuild.TYPE
      }
  );

  public static final Type TYPE = Sys.loadType(BJsPlaygroundJsBuild.class);
}
