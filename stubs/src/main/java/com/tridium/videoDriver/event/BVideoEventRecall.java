// Stand-in for the video driver core: the component that recalls the recorded video of events.
package com.tridium.videoDriver.event;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVideoEventRecall extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoEventRecall.class);
}
