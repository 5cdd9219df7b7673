/*
 * Declares what a video source offers a viewer. Preferred compression, frame rate, resolution,
 * aspect ratio and background color are exposed, together with flags for the fox stream,
 * timestamps and playback control. Three methods take a BPlaybackParams: one fills it for a
 * session, one makes a decoder for it, and one streams it to a destination.
 */
package com.tridium.videoDriver.videoStream;

import com.tridium.videoDriver.enums.BFoxVideoStreamEnum;
import com.tridium.videoDriver.enums.BVideoAspectRatioEnum;
import com.tridium.videoDriver.enums.BVideoCompressionEnum;
import com.tridium.videoDriver.enums.BVideoFrameRateEnum;
import com.tridium.videoDriver.enums.BVideoResolutionEnum;
import com.tridium.videoDriver.videoStream.decoder.IVideoDecoder;

import javax.baja.sys.BInterface;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BSimple;

/**
 * A source of video (a camera or a tunnel to one) and the viewer's preferences for it.
 */
public interface BIVideoSource extends BInterface
{
  BVideoCompressionEnum getPreferredCompression();
  BVideoFrameRateEnum getPreferredFrameRate();
  BVideoResolutionEnum getPreferredResolution();
  BVideoAspectRatioEnum getPreferredAspectRatio();
  /**
   * Returned as a BSimple, not a specific color type.
   */
  BSimple getPreferredBackgroundColor();
  /**
   * Receives the params together with the viewer's session; the other two methods below take
   * params only, plus a destination for streaming.
   */
  void initPlaybackParams(BPlaybackParams playbackParams, IVideoSession videoSession);
  IVideoDecoder makeVideoDecoder(BPlaybackParams playbackParams);
  void streamToDestination(BPlaybackParams playbackParams, IVideoDestination videoDestination);
  boolean isFoxVideoStreamPreferred();
  boolean isTimestampPreferred();
  boolean supportsPlaybackControl();
  BFoxVideoStreamEnum getFoxVideoStreamSetting();
  /**
   * A BRelTime duration.
   */
  BRelTime getInterframeTimeout();
}
