/*
 * A point folder that adds nothing beyond its own registered type, so KNX points can be grouped
 * under a folder of this type.
 */
package com.tridium.eibnetIp.point;

import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A simple subclass of BPointFolder
 */
public class BKnxPointFolder extends BPointFolder
{
//////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////// 

  public Type getType() { return TYPE; } 
  public static final Type TYPE = Sys.loadType(BKnxPointFolder.class);
}
