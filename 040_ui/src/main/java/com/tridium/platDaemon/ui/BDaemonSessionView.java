/*
 * A base Workbench view for a daemon session. Loading a value stores the session and context, then
 * hands the session to the subclass's doLoadSession. The remaining methods build on the stored
 * session; the app methods ask the daemon for its station list on every call.
 */
package com.tridium.platDaemon.ui;

import com.tridium.install.BRemoteDaemonPlatform;
import com.tridium.platDaemon.SessionSurrogates;
import com.tridium.platform.daemon.BAppSurrogate;
import com.tridium.platform.daemon.BDaemonSession;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * BDaemonSessionView is a view of a platform daemon session: loading the session hands it to the subclass.
 */
public abstract class BDaemonSessionView
  extends BWbView
{
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    // Stored before doLoadSession is called, so the subclass can already use getDaemonSession and
    // getCurrentContext.
    this.session = (BDaemonSession)value;
    this.cx = cx;
    doLoadSession(session, cx);
  }

  protected abstract void doLoadSession(BDaemonSession session, Context cx)
    throws AuthenticationException;

  public BDaemonSession getDaemonSession() { return session; }

  public BRemoteDaemonPlatform getDaemonPlatform() { return BRemoteDaemonPlatform.make(session, null); }

  public BAppSurrogate[] getAppSurrogates()
  {
    // Runtime exceptions pass through unchanged, and checked ones from the request or the XML
    // parse are wrapped in BajaRuntimeException.
    try { return new SessionSurrogates(session).getAll(); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e); }
  }

  public boolean areAppsRunning()
  {
    // True as soon as one app reports running, and false for an empty list.
    for (BAppSurrogate app : getAppSurrogates()) if (app.isAppRunning()) return true;
    return false;
  }

  public BWbShell getWbShell() { return BWbShell.getWbShell(this); }

  public Context getCurrentContext() { return cx; }

  private BDaemonSession session;
  private Context cx;
}
