/*
 * Defines one shared JavaScript build, identified as "bacnetAws", that names a single minified
 * script file and lists the driver, BACnet and BACnet OWS builds as its dependencies.
 */
package com.tridium.bacnetAws.wb;

import com.tridium.bacnet.fe.BBacnetJsBuild;
import com.tridium.bacnetOws.BBacnetOwsJsBuild;
import com.tridium.driver.fe.BDriverJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

public class BBacnetAwsJsBuild
  extends BJsBuild
{

  public static final BBacnetAwsJsBuild INSTANCE = new BBacnetAwsJsBuild(
    "bacnetAws",
    new BOrd[] {
      BOrd.make("module://bacnetAws/rc/bacnetAws.built.min.js")
      },
    new Type[] {
      BDriverJsBuild.TYPE, BBacnetJsBuild.TYPE, BBacnetOwsJsBuild.TYPE
    }
  );

  /**
   * Private, so the only instance that can exist is INSTANCE.
   */
  private BBacnetAwsJsBuild(String id, BOrd[] files, Type[] depends)
  {
    super(id, files, depends);
  }
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * getType returns this type, which is loaded from this class.
   */
  public static final Type TYPE = Sys.loadType(BBacnetAwsJsBuild.class);

}
