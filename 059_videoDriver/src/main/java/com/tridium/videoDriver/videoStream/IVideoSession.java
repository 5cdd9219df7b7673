package com.tridium.videoDriver.videoStream;

/**
 * A viewer's session with a video source.
 */
public interface IVideoSession
{
}
