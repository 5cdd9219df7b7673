package com.tridium.videoDriver.videoStream;

/**
 * Where a video source streams to.
 */
public interface IVideoDestination
{
}
