/*
 * Describes the control module's minified JavaScript bundle as a single shared build, with the web
 * editors build as its runtime dependency.
 */
package com.tridium.control.ux;

import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public class BControlJsBuild extends BJsBuild {

  /**
   * The private constructor makes this the only instance; it names the bundle "control" and lists
   * one minified file.
   */
  public static final BControlJsBuild INSTANCE =
    new BControlJsBuild("control",
      new BOrd[] {
        BOrd.make("module://control/rc/control.built.min.js")
      },
      new Type[] { BWebEditorsJsBuild.TYPE }
    );
  ///////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////

  private BControlJsBuild(String id, BOrd[] jsMinFiles, Type[] runtimeDependencies)
  {
    super(id, jsMinFiles, runtimeDependencies);
  }


  ///////////////////////////////////////////////////////////////////////////
  // Type
  ///////////////////////////////////////////////////////////////////////////

  /**
   * @see #TYPE
   */
  @Override
  public Type getType()
  {
    return TYPE;
  }

  /**
   * Registers this class with the type system; getType returns this shared value for every call.
   */
  public static final Type TYPE = Sys.loadType(BControlJsBuild.class);
}
