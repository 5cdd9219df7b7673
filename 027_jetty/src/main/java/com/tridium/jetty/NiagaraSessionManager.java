/*
 * Manages HTTP sessions by storing them in SessionManager's shared table rather than in Jetty's
 * own maps. newSession builds a NiagaraHttpSession, addSession sets its idle limit and registers
 * it, and lookups and removals go by cluster id through SessionManager. Expiry is handled by a
 * daemon thread started in doStart, which sweeps the table at a fixed interval and invalidates
 * sessions idle past their limit. Both defaults come from system properties given in minutes and
 * are read once when the class loads.
 */
package com.tridium.jetty;

import com.tridium.session.NiagaraSession;
import com.tridium.session.SessionManager;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.session.AbstractSession;
import org.eclipse.jetty.server.session.AbstractSessionManager;

public class NiagaraSessionManager
  extends AbstractSessionManager
{

  //////////////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////////////

  public NiagaraSessionManager()
  {
    // With neither property set, sessions may stay idle 240 minutes (14400 seconds), and the sweep
    // runs every 120 minutes (7,200,000 ms).
    this(DEFAULT_MAX_INACTIVE_TIME, DEFAULT_CLEANUP_SESSIONS_INTERVAL);
  }

  public NiagaraSessionManager(int maxInactiveTime, long cleanupSessionsInterval)
  {
    this.maxInactiveTime = maxInactiveTime;
    this.cleanupSessionsInterval = cleanupSessionsInterval;
  }

  public void doStart() throws Exception
  {
    super.doStart();
    executor = Executors.newSingleThreadScheduledExecutor(daemonThreadFactory);
    // The first sweep runs one full interval after start, not immediately. The executor and future
    // exist only after this method, so doStop relies on doStart having run first.
    cleanupSessionsFuture = executor.scheduleAtFixedRate(new CleanupSessionsRunnable(), cleanupSessionsInterval, cleanupSessionsInterval, TimeUnit.MILLISECONDS);
  }

  public void doStop() throws Exception 
  {
    // cancel(false) lets a sweep already in progress finish rather than interrupting it.
    cleanupSessionsFuture.cancel(false);
    executor.shutdown();
    super.doStop();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Session management
  ///////////////////////////////////////////////////////////////////////////

  protected void addSession(AbstractSession session)
  {
    if (!(session instanceof NiagaraSession))
    {
      throw new IllegalArgumentException("Only NiagaraSessions may be added to the NiagaraSessionManager. Type found: " + session.getClass().getName());
    }
    
    NiagaraSession nSession = (NiagaraSession)session;
    // A session with a super id gets a limit of 0, and cleanupSessions skips any limit not above
    // 0, so the sweep never expires such a session.
    if (nSession.getSuperId() != null)
    {
      //within a proxy session, ignore the default session timeout
      //settings and have this session last as long as necessary.
      session.setMaxInactiveInterval(0);
    }
    else
    {
      session.setMaxInactiveInterval(maxInactiveTime);
    }

    SessionManager.addSession(nSession);
  }

  public AbstractSession getSession(String idInCluster)
  {
    return (AbstractSession) SessionManager.getNiagaraSession(idInCluster, NiagaraHttpSession.class);
  }

  protected void shutdownSessions() throws Exception
  {
    SessionManager.logger.fine("Invalidating all HTTP sessions");

    Set<NiagaraHttpSession> httpSessions = SessionManager.getNiagaraSessions(NiagaraHttpSession.class);
    // Each invalidation is tried on its own, so a failing session is logged at fine level and the
    // rest are still invalidated.
    for(NiagaraHttpSession httpSession : httpSessions)
    {
      try
      {
        httpSession.invalidate();
      }
      catch (Exception e)
      {
        SessionManager.logger.fine("Could not invalidate session. Cause is: " + e);
      }
    }
  }

  protected AbstractSession newSession(HttpServletRequest request)
  {
    return new NiagaraHttpSession(this, request);
  }

  protected boolean removeSession(String idInCluster)
  {
    NiagaraHttpSession session = (NiagaraHttpSession) SessionManager.getNiagaraSession(idInCluster, NiagaraHttpSession.class);
    return SessionManager.removeSession(session);
  }

  @Override
  public HttpSession newHttpSession(HttpServletRequest request)
  {
    HttpSession session = super.newHttpSession(request);

    return session;
  }

  public void renewSessionId(String oldClusterId, String oldNodeId, String newClusterId, String newNodeId)
  {
  }

  private class CleanupSessionsRunnable
    implements Runnable
  {
    public void run()
    {
      cleanupSessions();
    }
  }

  private void cleanupSessions()
  {
    SessionManager.logger.fine("Cleaning up expired HTTP sessions");

    long time = System.currentTimeMillis();

    Set<NiagaraHttpSession> httpSessions = SessionManager.getNiagaraSessions(NiagaraHttpSession.class);
    for(NiagaraHttpSession httpSession : httpSessions)
    {
      // The limit is stored in seconds and converted to milliseconds; for example, 14400 s gives
      // 14,400,000 ms. A session last used at 1,000 ms is therefore invalidated once the clock
      // passes 14,401,000 ms.
      long maxIdle = httpSession.getMaxInactiveInterval() * 1000L;

      // Sessions with a zero or negative limit, or with no recorded access time (0 or less), are
      // never invalidated by the sweep.
      if (maxIdle > 0 && httpSession.getLastAccessedTime() > 0 && ((httpSession.getLastAccessedTime() + maxIdle) < time))
      {
        try
        {
          httpSession.invalidate();
        }
        catch (Exception e)
        {
          SessionManager.logger.fine("Could not invalidate session. Cause is: " + e);
        }
      }
    }
  }

  private static final ThreadFactory daemonThreadFactory = new ThreadFactory() 
  {
    public Thread newThread(Runnable r) 
    {
      // Daemon threads named SessionCleanup keep the sweep from holding the JVM open at shutdown.
      Thread t = Executors.defaultThreadFactory().newThread(r);
      t.setDaemon(true);
      t.setName("SessionCleanup");
      return t;
    }
  };

  private ScheduledExecutorService executor;
  private ScheduledFuture<?> cleanupSessionsFuture;
  private final int maxInactiveTime;
  private final long cleanupSessionsInterval;
  private static final long DEFAULT_CLEANUP_SESSIONS_INTERVAL = TimeUnit.MINUTES.toMillis(AccessController.doPrivileged(new PrivilegedAction<Long>()
  {
    public Long run()
    {
      // Long.getLong falls back to 120 when the property is missing or not a valid number. The
      // read is privileged so it still works under a security manager.
      return Long.getLong("niagara.session.cleanup.interval", 120);
    }
  }));
  /**
   * The minutes are converted to seconds and narrowed to int, the unit and type
   * setMaxInactiveInterval takes.
   */
  private static final int DEFAULT_MAX_INACTIVE_TIME = (int)TimeUnit.MINUTES.toSeconds(AccessController.doPrivileged(new PrivilegedAction<Long>()
  {
    public Long run()
    {
      return Long.getLong("niagara.session.inactive.time", 240);
    }
  }));
}
