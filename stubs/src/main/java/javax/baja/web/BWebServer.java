// Stand-in for the host framework: the service that runs the station's web server. It starts the
// server when the station has started, stops it with the service, hands servlets on to it, and
// restarts it when a setting that needs a restart changes.
package javax.baja.web;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BWebServer extends BAbstractService
{
  public static final Property serverState = newProperty(Flags.READONLY | Flags.TRANSIENT, "stopped", null);

  public String getServerState() { return getString(serverState); }

  public abstract void doStartWebServer() throws Exception;
  public abstract void doStopWebServer() throws Exception;
  public abstract BWebServlet[] getServlets();
  protected abstract void doRegister(BWebServlet servlet);
  protected abstract void doUnregister(BWebServlet servlet);
  protected void doWebServiceConfigurationChanged(Property property, Context context) {}
  protected boolean isRestartRequired(Property property, Context context) { return true; }
  protected void invalidateAllSessions() {}

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  public void serviceStarted() throws Exception {}
  public void serviceStopped() throws Exception {}

  public void started() throws Exception { if (Sys.isStationStarted()) startWebServer(); }
  public void stationStarted() throws Exception { startWebServer(); }

  public synchronized void stopped() throws Exception
  {
    if (restart != null) restart.cancel(false);
    stopWebServer();
  }

  public void changed(Property p, Context cx)
  {
    if (p == enabled && isRunning()) post(getEnabled() ? this::startWebServer : this::stopWebServer);
  }

  /** Starts the server when the service is enabled; a failure is the service's fault cause. */
  public synchronized void startWebServer()
  {
    if (!getEnabled() || getServerState().equals("started")) return;
    try
    {
      doStartWebServer();
      setString(status, "ok");
      setString(faultCause, "");
      setString(serverState, "started");
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "Cannot start the web server", e);
      setString(status, "fault");
      setString(faultCause, String.valueOf(e.getMessage()));
      setString(serverState, "error");
      try { doStopWebServer(); } catch (Exception ignore) {}
    }
  }

  public synchronized void stopWebServer()
  {
    try { doStopWebServer(); }
    catch (Exception e) { log.log(Level.WARNING, "Cannot stop the web server", e); }
    setString(serverState, "stopped");
  }

  /** The web service's setting has changed. */
  public void webServiceConfigurationChanged(Property p, Context cx)
  {
    doWebServiceConfigurationChanged(p, cx);
    if (isRestartRequired(p, cx)) scheduleRestart();
  }

  public void register(BWebServlet servlet) { doRegister(servlet); }
  public void unregister(BWebServlet servlet) { doUnregister(servlet); }

  public BWebService getWebService() { return (BWebService)Sys.getService(BWebService.TYPE); }

  public void scheduleRestart() { scheduleRestart(BRelTime.makeSeconds(1)); }

  /** Restarts the server after the delay; a later call replaces a restart still pending. */
  public synchronized void scheduleRestart(BRelTime delay)
  {
    if (restart != null) restart.cancel(false);
    restart = executor.schedule(() -> { stopWebServer(); startWebServer(); }, delay.getMillis(), TimeUnit.MILLISECONDS);
  }

  /** Runs the work on the web server's own thread. */
  public void post(Runnable r) { executor.execute(r); }

  public void spy(SpyWriter out) throws Exception
  {
    out.startProps();
    out.trTitle("Web server", 2);
    out.prop("serverState", getServerState());
    out.prop("faultCause", getString(faultCause));
    out.prop("servlets", getServlets().length);
    out.endProps();
  }

  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "WebServer");
    t.setDaemon(true);
    return t;
  });
  private ScheduledFuture<?> restart;
  private static final Logger log = Logger.getLogger("web");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebServer.class);
}
