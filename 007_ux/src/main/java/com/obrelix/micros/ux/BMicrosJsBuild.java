/*
 * Declares the "micros" JavaScript build: one minified bundle from this module, with the web
 * editors build listed as its dependency.
 */
package com.obrelix.micros.ux;

import com.tridium.webeditors.BWebEditorsJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

@NiagaraType
@NiagaraSingleton
public class BMicrosJsBuild extends BJsBuild {

  /**
   * The constructor is private, so this is the only instance; the id, file list and dependency
   * list are fixed here.
   */
  public static final BMicrosJsBuild INSTANCE =
    new BMicrosJsBuild(
      "micros",
      new BOrd[] { BOrd.make("module://micros/rc/micros.built.min.js") },
      new Type[] { BWebEditorsJsBuild.TYPE }
    );

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BMicrosJsBuild.class);

  /**
   * Hands all three arguments unchanged to the base build.
   */
  private BMicrosJsBuild(String id, BOrd[] files, Type[] dependencies) {
    super(id, files, dependencies);
  }
}
