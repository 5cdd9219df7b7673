package com.tridium.videoDriver.display;

import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;

/**
 * The display extension of a video device system; its parent is the system.
 */
public interface BIVideoDisplayDeviceExt extends BInterface
{
  BObject asObject();
}
