package com.tridium.videoDriver.videoStream.fox;

import java.util.logging.Logger;

import javax.baja.sys.Clock;

/**
 * The station side of a viewer's video session. The watchdog closes it
 * once nothing has touched it for longer than its timeout.
 */
public class StationSideVideoSession
{
  public StationSideVideoSession(String id, long timeoutMillis, VideoSessionsWatchdog watchdog)
  {
    this.id = id;
    this.timeoutMillis = timeoutMillis;
    this.watchdog = watchdog;
    touch();
  }

  /** Marks activity on the session (e.g. a frame sent or a keep-alive). */
  public void touch() { lastActivityTicks = Clock.ticks(); }

  public boolean isClosed() { return closed; }

  public void close()
  {
    closed = true;
    if (watchdog != null)
      watchdog.stopWatchingSession(this);
  }

  public void trace(Logger log, String msg)
  {
    log.fine("VideoSession[" + id + "] " + msg);
  }

  /** Closes the session when it has been idle longer than its timeout. */
  public void watchdog(Logger log)
  {
    long idle = Clock.ticks() - lastActivityTicks;
    if (idle > timeoutMillis)
    {
      log.info("VideoSession[" + id + "] idle " + idle + " ms, closing");
      close();
    }
  }

  private final String id;
  private final long timeoutMillis;
  private final VideoSessionsWatchdog watchdog;
  private volatile long lastActivityTicks;
  private volatile boolean closed;
}
