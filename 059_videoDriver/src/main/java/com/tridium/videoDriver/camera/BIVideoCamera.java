package com.tridium.videoDriver.camera;

import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;

/**
 * A video camera. Implementers are BComponents.
 */
public interface BIVideoCamera extends BInterface
{
  BObject asObject();
}
