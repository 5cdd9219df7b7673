/*
 * Pairs a fox video source and its playback params with a destination under an int id. Each stream
 * registers itself in a static map shared by all streams, from which get looks streams up by id,
 * and close removes the id from that map.
 */
package com.tridium.videoDriver.videoStream.fox;

import com.tridium.videoDriver.videoStream.BPlaybackParams;
import com.tridium.videoDriver.videoStream.IVideoDestination;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One video stream from a fox video source to a destination. It is open
 * (listed by its id) from its creation until it is closed.
 */
public class FoxVideoStream
{
  public FoxVideoStream(BFoxVideoSource videoSource, BPlaybackParams playbackParams,
                        int id, IVideoDestination videoDestination)
  {
    this.videoSource = videoSource;
    this.playbackParams = playbackParams;
    this.id = id;
    this.videoDestination = videoDestination;
    // Registers the stream before the constructor returns; a second stream with the same id
    // replaces the first in the map.
    openStreams.put(id, this);
  }

  public void close() { openStreams.remove(id); }

  /**
   * Returns null for an id that was never opened or has since been closed.
   */
  public static FoxVideoStream get(int id) { return openStreams.get(id); }

  public BFoxVideoSource getVideoSource() { return videoSource; }
  public BPlaybackParams getPlaybackParams() { return playbackParams; }
  public int getId() { return id; }
  public IVideoDestination getVideoDestination() { return videoDestination; }

  private final BFoxVideoSource videoSource;
  private final BPlaybackParams playbackParams;
  private final int id;
  private final IVideoDestination videoDestination;
  /**
   * A ConcurrentHashMap, so streams can be registered, looked up and removed from different
   * threads without extra locking.
   */
  private static final Map<Integer, FoxVideoStream> openStreams = new ConcurrentHashMap<>();
}
