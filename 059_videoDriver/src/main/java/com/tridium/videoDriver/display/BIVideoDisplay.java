package com.tridium.videoDriver.display;

import javax.baja.sys.BInterface;

/**
 * A video display (monitor) driven by a video device system.
 */
public interface BIVideoDisplay extends BInterface
{
  BIVideoDisplayDeviceExt getDisplayDeviceExt();
}
