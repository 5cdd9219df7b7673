// Stand-in for the host framework: the "sys" channel of a fox connection.
package com.tridium.fox.sys;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSysChannel extends BFoxChannel
{
  public String getChannelName() { return "sys"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSysChannel.class);
}
