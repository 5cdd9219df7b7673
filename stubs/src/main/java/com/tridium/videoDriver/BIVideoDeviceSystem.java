// Stand-in for the video driver core: a video device system (a device holding cameras and displays).
package com.tridium.videoDriver;

import javax.baja.sys.BInterface;

public interface BIVideoDeviceSystem extends BInterface
{
  BVideoCameraExt getCameraExt();
}
