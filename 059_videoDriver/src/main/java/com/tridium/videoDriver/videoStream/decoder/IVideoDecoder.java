package com.tridium.videoDriver.videoStream.decoder;

/**
 * Decodes the video of a stream.
 */
public interface IVideoDecoder
{
}
