package com.tridium.videoDriver.videoStream.fox;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.Sys;

/**
 * Periodically runs the watchdog check on every station side video session
 * registered with it.
 */
public class VideoSessionsWatchdog
  implements Runnable
{
  public void stopWatchdog()
  {
    running = false;
    // Interrupting ends the sleep, so the thread sees running as false now rather than up to 30
    // seconds later.
    if (watchdogThread != null)
      watchdogThread.interrupt();
  }

  public void startWatchdog(String foxSessionString)
  {
    // Only one live running thread; while it is alive and running, further calls are ignored along
    // with their session string.
    if ((watchdogThread == null) || !watchdogThread.isAlive() || !running)
    {
      running = true;
      watchdogThread = new Thread(this, "Fox:VideoSession:Watchdog:" + foxSessionString);
      watchdogThread.start();
    }
  }

  public void startWatchingSession(StationSideVideoSession videoSession)
  {
    if (watchDogLog.isLoggable(Level.FINE))
      videoSession.trace(watchDogLog, "start watching");

    // Keyed by the session itself, so registering twice keeps one entry and one stop removes it.
    videoSessionsToWatch.put(videoSession, videoSession);
  }

  public void stopWatchingSession(StationSideVideoSession videoSession)
  {
    if (watchDogLog.isLoggable(Level.FINE))
    {
      videoSession.trace(watchDogLog, "stop watching");
    }

    videoSessionsToWatch.remove(videoSession);
  }

  @Override
  public void run()
  {
    if (watchDogLog.isLoggable(Level.FINE))
      watchDogLog.fine("run()");

    while (running && (Thread.currentThread() == watchdogThread) && Sys.getStation().isRunning())
    {
      try
      {
        // Milliseconds: 30000 ms is 30 s, and the first check comes one full sleep after the
        // thread starts.
        Thread.sleep(THIRTY_SECONDS_WORTH_OF_TICKS);

        for (Enumeration videoSessionsEnumeration = videoSessionsToWatch.elements(); videoSessionsEnumeration.hasMoreElements(); )
        {
          StationSideVideoSession videoSessionToWatch = (StationSideVideoSession)videoSessionsEnumeration.nextElement();
          
          // the session may have stopped being watched while enumerating
          if (videoSessionsToWatch.containsKey(videoSessionToWatch))
            videoSessionToWatch.watchdog(watchDogLog);
        }
      }
      catch (InterruptedException ie)
      {
        // An interrupt only cuts the sleep short; the loop ends only once running is false, this
        // thread has been replaced, or the station stops.
        if (watchDogLog.isLoggable(Level.FINE))
          watchDogLog.log(Level.FINE, "Interrupted!", ie);
      }
      catch (Exception e)
      {
        // Any other failure ends this pass early; the remaining sessions wait for the next pass.
        watchDogLog.log(Level.SEVERE, "Exception in VideoSessionsWatchdog.run", e);
      }
    }
  }

  protected boolean           running               = true;
  protected Hashtable         videoSessionsToWatch  = new Hashtable();
  protected Thread            watchdogThread;

  public static final int THIRTY_SECONDS_WORTH_OF_TICKS = 30000;
  protected static Logger watchDogLog = Logger.getLogger("fox.stationVideoSessions.watchdog");
}
