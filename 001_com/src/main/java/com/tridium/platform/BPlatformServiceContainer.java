package com.tridium.platform;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPlatformServiceContainer is the root of platform.bog: the station service that holds the
 * platform services.
 */
public class BPlatformServiceContainer
  extends BComponent
  implements BIService
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPlatformServiceContainer.class);
}
