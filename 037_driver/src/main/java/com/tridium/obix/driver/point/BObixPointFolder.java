/*
 * A point folder type for oBIX proxy points that adds nothing to BPointFolder beyond registering
 * its own Type.
 */
package com.tridium.obix.driver.point;

import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A folder of oBIX proxy points.
 */
public class BObixPointFolder
  extends BPointFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixPointFolder.class);
}
