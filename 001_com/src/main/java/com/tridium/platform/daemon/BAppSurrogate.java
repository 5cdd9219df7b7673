package com.tridium.platform.daemon;

import javax.baja.platform.BStationStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAppSurrogate is an application of a daemon's host, as the daemon reports it (name and status).
 */
public class BAppSurrogate
  extends BComponent
{
  public BAppSurrogate() {}
  public BAppSurrogate(BDaemonSession session, String name, BStationStatus status) { this.session = session; this.name = name; this.status = status; }

  public String getAppName() { return name; }
  public BStationStatus getAppStatus() { return status; }
  public boolean isAppRunning() { return status == BStationStatus.running; }

  /** Asks the daemon to restart the application ("restartApp" message). */
  public void restartAppAsync()
  {
    new Thread(() -> {
      try { session.sendMessage(new com.tridium.platform.daemon.message.XmlResponseMessage("restartApp?name=" + name, "POST") {}); }
      catch (Exception e) { java.util.logging.Logger.getLogger("platform").warning("restart " + name + ": " + e); }
    }, "restartApp").start();
  }

  private BDaemonSession session;
  private String name;
  private BStationStatus status = BStationStatus.idle;
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAppSurrogate.class);
}
