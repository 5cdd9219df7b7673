// Stand-in for the host framework: the registry of fox channels by name; new connections copy its prototype.
package com.tridium.fox.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxChannelRegistry extends BComponent
{
  /** The shared registry that channels are added to. */
  public static BFoxChannelRegistry getPrototype() { return PROTOTYPE; }
  private static final BFoxChannelRegistry PROTOTYPE = new BFoxChannelRegistry();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxChannelRegistry.class);
}
