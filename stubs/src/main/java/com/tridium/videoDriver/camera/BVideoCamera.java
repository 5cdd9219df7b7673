// Stand-in for a video camera device: a component that is a camera and a video source with default preferences;
// it has no video of its own to stream, and recalls events through its BVideoEventRecall child if it has one.
package com.tridium.videoDriver.camera;

import com.tridium.videoDriver.enums.BFoxVideoStreamEnum;
import com.tridium.videoDriver.enums.BVideoAspectRatioEnum;
import com.tridium.videoDriver.enums.BVideoCompressionEnum;
import com.tridium.videoDriver.enums.BVideoFrameRateEnum;
import com.tridium.videoDriver.enums.BVideoResolutionEnum;
import com.tridium.videoDriver.event.BIVideoEventProvider;
import com.tridium.videoDriver.event.BVideoEventRecall;
import com.tridium.videoDriver.videoStream.BIVideoSource;
import com.tridium.videoDriver.videoStream.BPlaybackParams;
import com.tridium.videoDriver.videoStream.IVideoDestination;
import com.tridium.videoDriver.videoStream.IVideoSession;
import com.tridium.videoDriver.videoStream.decoder.IVideoDecoder;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVideoCamera extends BComponent implements BIVideoCamera, BIVideoSource, BIVideoEventProvider
{
  public BVideoCompressionEnum getPreferredCompression() { return BVideoCompressionEnum.DEFAULT; }
  public BVideoFrameRateEnum getPreferredFrameRate() { return BVideoFrameRateEnum.DEFAULT; }
  public BVideoResolutionEnum getPreferredResolution() { return BVideoResolutionEnum.DEFAULT; }
  public BVideoAspectRatioEnum getPreferredAspectRatio() { return BVideoAspectRatioEnum.DEFAULT; }
  public BSimple getPreferredBackgroundColor() { return BString.make("black"); }
  public void initPlaybackParams(BPlaybackParams p, IVideoSession s) { p.setVideoSourceOrd(getSlotPathOrd()); }
  public IVideoDecoder makeVideoDecoder(BPlaybackParams p) { return null; }
  public void streamToDestination(BPlaybackParams p, IVideoDestination d) { throw new UnsupportedOperationException("No video from " + getName()); }
  public boolean isFoxVideoStreamPreferred() { return true; }
  public boolean isTimestampPreferred() { return false; }
  public boolean supportsPlaybackControl() { return false; }
  public BFoxVideoStreamEnum getFoxVideoStreamSetting() { return BFoxVideoStreamEnum.DEFAULT; }
  public BRelTime getInterframeTimeout() { return BRelTime.makeSeconds(10); }

  public BVideoEventRecall getEventRecaller()
  {
    BVideoEventRecall[] r = getChildren(BVideoEventRecall.class);
    return r.length == 0 ? null : r[0];
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoCamera.class);
}
