/*
 * Defines the nrio JavaScript build as a single shared instance that serves one minified script
 * from the nrio module and lists the driver JavaScript build as its dependency.
 */
package com.tridium.nrio.baja;

import com.tridium.driver.fe.BDriverJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public class BNrioJsBuild extends BJsBuild {

  public static final BNrioJsBuild INSTANCE = new BNrioJsBuild(
          "nrio",
          new BOrd[] {BOrd.make("module://nrio/rc/nrio.built.min.js")},
          new Type[] {BDriverJsBuild.TYPE}
  );

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNrioJsBuild.class);

  /* Constructors
  */
  private BNrioJsBuild(String id, BOrd[] files, Type[] deps){
    // The constructor is private, so INSTANCE is the only build of this class.
    super(id, files, deps);
  }
}
