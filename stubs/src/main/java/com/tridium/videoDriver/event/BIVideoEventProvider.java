// Stand-in for the video driver core: a video source that offers event recall.
package com.tridium.videoDriver.event;

import javax.baja.sys.BInterface;

public interface BIVideoEventProvider extends BInterface
{
  BVideoEventRecall getEventRecaller();
}
