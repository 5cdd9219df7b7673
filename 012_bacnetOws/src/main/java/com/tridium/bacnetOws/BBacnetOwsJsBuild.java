/*
 * Declares one shared JavaScript build descriptor for the bacnetOws module, naming its minified
 * script file and the driver and BACnet builds it depends on.
 */
package com.tridium.bacnetOws;

import com.tridium.bacnet.fe.BBacnetJsBuild;
import com.tridium.driver.fe.BDriverJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public class BBacnetOwsJsBuild extends BJsBuild
{
  public static final BBacnetOwsJsBuild INSTANCE = new BBacnetOwsJsBuild(
    "bacnetOws",

    new BOrd[] {
      BOrd.make("module://bacnetOws/rc/bacnetOws.built.min.js")
    },

    new Type[] {
      BDriverJsBuild.TYPE,
      BBacnetJsBuild.TYPE
    }
  );

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetOwsJsBuild.class);

  /**
   * Private, so INSTANCE is the only object this class creates.
   */
  private BBacnetOwsJsBuild(String id, BOrd[] files, Type[] deps)
  {
    super(id, files, deps);
  }
}
