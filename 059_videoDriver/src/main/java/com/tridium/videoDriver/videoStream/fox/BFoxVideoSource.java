package com.tridium.videoDriver.videoStream.fox;

import com.tridium.fox.session.FoxSession;
import com.tridium.fox.sys.BFoxChannelRegistry;
import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.videoDriver.enums.BFoxVideoStreamEnum;
import com.tridium.videoDriver.enums.BVideoAspectRatioEnum;
import com.tridium.videoDriver.enums.BVideoCompressionEnum;
import com.tridium.videoDriver.enums.BVideoFrameRateEnum;
import com.tridium.videoDriver.enums.BVideoResolutionEnum;
import com.tridium.videoDriver.videoStream.BIVideoSource;
import com.tridium.videoDriver.videoStream.BPlaybackParams;
import com.tridium.videoDriver.videoStream.IVideoDestination;
import com.tridium.videoDriver.videoStream.IVideoSession;
import com.tridium.videoDriver.videoStream.decoder.IVideoDecoder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BSimple;
import javax.baja.sys.BVector;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFoxVideoSource defines a fox point for video transmission.
 * It streams to a destination through a FoxVideoStream and delegates
 * its preferences to the nearest BIVideoSource ancestor.
 * 
 */
public class BFoxVideoSource extends BVector implements BIVideoSource
{
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxVideoSource.class);

  /**
   * Get the video source parent. We will delegate to this object.
   */
  public BIVideoSource getVideoSourceParent()
  {
    // Returns null if no ancestor is a BIVideoSource. Every delegating method below then throws
    // NullPointerException.
    BComplex parent = getParent();
    while (parent != null && !(parent instanceof BIVideoSource))
      parent = parent.getParent();
    
    return (BIVideoSource)parent;
  }

  /**
   * @return The preferred video compression. This signals to the tunnel
   *         what type of video compression the client (viewer) really wants 
   *         and will be able to decode.
   */
  public BVideoCompressionEnum getPreferredCompression()
  {
    return getVideoSourceParent().getPreferredCompression();
  }

  /**
   * @return The preferred frame rate. This signals to the server side
   *         what frame rate the client (viewer) would prefer to receive
   *         video at.
   */
  public BVideoFrameRateEnum getPreferredFrameRate()
  {
    return getVideoSourceParent().getPreferredFrameRate();
  }
  
  /**
   * @return The preferred video resolution. This signals to the server side
   *         what resolution the client (viewer) would prefer to receive
   *         video at.
   */
  public BVideoResolutionEnum getPreferredResolution()
  {
    return getVideoSourceParent().getPreferredResolution();
  }
  
  /**
   * Initialize the playback parameters based on the videoSession.
   */
  public void initPlaybackParams(BPlaybackParams playbackParams, IVideoSession videoSession)
  {
    getVideoSourceParent().initPlaybackParams(playbackParams, videoSession);
  }

  /**
   * @return true if a BFoxVideoChannel or false if
   * a different tunneling method and video transport should be used.
   */
  public boolean isFoxVideoStreamPreferred()
  {
    return getVideoSourceParent().isFoxVideoStreamPreferred();
  }
  
  /**
   * Should a timestamp be displayed in the video.
   */
  public boolean isTimestampPreferred()
  {
    return getVideoSourceParent().isTimestampPreferred();
  }
  
  /**
   * @return The preferred background color for the video.
   */
  public BSimple getPreferredBackgroundColor()
  {
    return getVideoSourceParent().getPreferredBackgroundColor();
  }
  
  /**
   * @return The preferred aspect ratio of the video.
   */
  public BVideoAspectRatioEnum getPreferredAspectRatio()
  {
    return getVideoSourceParent().getPreferredAspectRatio();
  }
  
  /**
   * Make the video decoder based on the playbackParams.
   */
  public IVideoDecoder makeVideoDecoder(BPlaybackParams playbackParams)
  {
    return getVideoSourceParent().makeVideoDecoder(playbackParams);
  }
  
  /**
   * Stream to a specified video destination
   */
  public void streamToDestination(BPlaybackParams playbackParams, 
                                  IVideoDestination videoDestination)
  {
    try
    {
      if (log.isLoggable(Level.FINE))
        log.fine("Stream to Destination.\n" +
        		 "  Fox Video Source Ord = " + getSlotPathOrd() + "\n" +
                 "  Playback Ord = " + playbackParams.getVideoSourceOrd() + "\n" +
                 "  Video destination class = " + videoDestination.getClass().getName());

      // The new FoxVideoStream is not stored, and this method keeps no reference to it.
      new FoxVideoStream(this, playbackParams, 
                         getNextVideoStreamId(), 
                         videoDestination);
    }
    catch (Exception e)
    {
      // Ignore BajaRuntimeExceptions whose chain of causes
      // leads to an InterruptedException.
      if (e instanceof javax.baja.sys.BajaRuntimeException)
      {
        // The cause chain is followed only through BajaRuntimeException links.
        // BajaRuntimeException(BajaRuntimeException(InterruptedException)) is swallowed.
        // BajaRuntimeException(IOException(InterruptedException)) is wrapped and rethrown, because
        // the IOException stops the search.
        Throwable cause = e;
        while (cause != null && !(cause instanceof java.lang.InterruptedException))
        {
          if (cause instanceof javax.baja.sys.BajaRuntimeException)
            cause = ((BajaRuntimeException)cause).getCause();
          else
            cause = null;
        }
        
        if (cause != null && cause instanceof java.lang.InterruptedException)
          ;     // If this was an interrupted exception, then ignore it and
                // don't throw our BajaRuntimeException wrapper.
        else
          throw new BajaRuntimeException(e);
      }
      else
      {
        // Any other exception is wrapped in a BajaRuntimeException, even if it already is one.
        throw new BajaRuntimeException(e);
      }
    }
  }

  /**
   * supportsPlaybackControl
   */
  public boolean supportsPlaybackControl()
  {
    return getVideoSourceParent().supportsPlaybackControl();
  }
  
  public BFoxVideoStreamEnum getFoxVideoStreamSetting()
  {
    return getVideoSourceParent().getFoxVideoStreamSetting();
  }
  
  public BRelTime getInterframeTimeout() 
  { 
    return getVideoSourceParent().getInterframeTimeout(); 
  }

  protected int getNextVideoStreamId()
  {
    synchronized (videoStreamIdMonitor)
    {
      // The counter is static, so ids are shared by all instances in the VM. After
      // Integer.MAX_VALUE it wraps to negative values.
      return nextVideoStreamId++;
    }
  }
  
  /**
   * Get the id of the remote session as seen from the station, using
   * the fox session of this object. Throws SessionClosedException if
   * there is no session.
   */
  protected String getFoxWorkbenchRemoteSessionId()
  {
    return getFoxWorkbenchRemoteSessionId(this);
  }
  
  /**
   * Carries no message; its type alone reports a missing session.
   */
  public static class SessionClosedException extends RuntimeException
  {
    private static final long serialVersionUID = 2521201872989385299L;
  }
  
  /**
   * A null session from BOrd.toSession is reported as SessionClosedException. The result is the
   * remote id of the fox session behind that session's connection.
   */
  public static String getFoxWorkbenchRemoteSessionId(BObject proxyFromStation)
  {
    BFoxSession workbenchSession = (BFoxSession)BOrd.toSession(proxyFromStation);
    if (workbenchSession == null)
      throw new SessionClosedException();

    BFoxClientConnection connectionFromWorkbenchToStation = 
      workbenchSession.getConnection();
    FoxSession stationSession = connectionFromWorkbenchToStation.session();
    
    String workbenchIdFromPerspectiveOfTheStation = stationSession.getRemoteId();
    
    return workbenchIdFromPerspectiveOfTheStation;
  }

  /**
   * Static monitor that guards nextVideoStreamId across all instances.
   */
  protected static Object videoStreamIdMonitor = new Object();
  protected static int nextVideoStreamId = 0;

  protected static Logger log = Logger.getLogger("fox.videoSource");
  
  /**
   * Runs once at class load. It adds the channel to the shared registry prototype only if nothing
   * is registered under that name yet, so an existing registration is kept rather than replaced.
   */
  static 
  {
    BFoxChannelRegistry foxRegistry = BFoxChannelRegistry.getPrototype();
    Object value = foxRegistry.get("FoxVideoChannel");
    
    if (value == null)
    {
      if (log.isLoggable(Level.FINE))
        log.fine("Registering fox channel: FoxVideoChannel");      
      
      foxRegistry.add("FoxVideoChannel", new BFoxVideoChannel());
    }
    else
    {
      if (log.isLoggable(Level.FINE))
        log.fine("Not registering fox channel: FoxVideoChannel");
    }
  }
}
