// Stand-in for the host framework: a remote station of the network, reached over its client connection; its
// extensions are told of each change of its status.
package com.tridium.nd;

import com.tridium.fox.sys.BFoxClientConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.baja.driver.BDevice;
import javax.baja.naming.BOrd;
import javax.baja.nd.BINiagaraStation;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Invocation;

public class BNiagaraStation extends BDevice implements BINiagaraStation
{
  public static final Property stationName = newProperty(0, "", null);
  public static final Property clientConnection = newProperty(0, new BFoxClientConnection(), null);

  public String getStationName() { return getString(stationName); }
  public BFoxClientConnection getClientConnection() { return (BFoxClientConnection)get(clientConnection); }
  /** The host ord of the station, e.g. ip:127.0.0.1. */
  public BOrd getAddress() { return BOrd.make("ip:" + getClientConnection().getAddress()); }
  public int getFoxPort() { return getClientConnection().getPort(); }
  public BNiagaraNetwork getNiagaraNetwork() { return (BNiagaraNetwork)getNetwork(); }
  public Worker getWorker() { return worker; }

  /** Pings by opening the connection. */
  public void doPing() throws Exception
  {
    BFoxClientConnection c = getClientConnection();
    try { c.engageNoRetry(this); pingOk(); }
    catch (Exception e) { pingFail(e.getMessage()); }
    finally { if (c.isEngaged(this)) c.disengage(this); }
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == status && isRunning())
      for (BComponent k : getChildComponents()) if (k instanceof BINiagaraDeviceExt) ((BINiagaraDeviceExt)k).updateStatus();
  }

  /** Runs the station's posted invocations one at a time. */
  public static final class Worker
  {
    public void postAsync(Invocation inv) { pool.execute(inv); }
    private final ExecutorService pool = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "NiagaraStation"); t.setDaemon(true); return t; });
  }

  private final Worker worker = new Worker();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraStation.class);

  /** The station's own connection as seen from the remote station (its server side). */
  public static final Property serverConnection = newProperty(javax.baja.sys.Flags.TRANSIENT, new com.tridium.fox.sys.BFoxConnection(), null);
  public com.tridium.fox.sys.BFoxConnection getServerConnection() { return (com.tridium.fox.sys.BFoxConnection)get(serverConnection); }
  /** The session of the client connection: a fox session to the station's host and port, with its credentials. */
  public com.tridium.fox.sys.BFoxSession getSession()
  {
    BFoxClientConnection c = getClientConnection();
    com.tridium.fox.sys.BFoxSession s = com.tridium.fox.sys.BFoxSession.make(null, javax.baja.naming.BHost.getHost(c.getAddress()), c.getPort(), c.getUseFoxs());
    s.setCredentials(c.getCredentials());
    return s;
  }
  /** Keeps the connection open for the seconds (engaged for them, then let go). */
  public void lease(int seconds)
  {
    Object lease = new Object();
    try { engageNoRetry(lease); } catch (Exception e) { Sys.log.fine("lease: " + e); return; }
    java.util.Timer timer = new java.util.Timer(true);
    timer.schedule(new java.util.TimerTask() { public void run() { disengage(lease); timer.cancel(); } }, seconds * 1000L);
  }
  public void engageNoRetry(Object who) throws Exception { getClientConnection().engageNoRetry(who); }
  public void disengage(Object who) { getClientConnection().disengage(who); }
  /** The station's point extension (its child "points"), else the station. */
  public BComponent getPoints() { javax.baja.sys.BValue v = get("points"); return v instanceof BComponent ? (BComponent)v : this; }
  /** The station's file extension (its child "files"). */
  public com.tridium.nd.file.BNiagaraFileDeviceExt getFiles() { return (com.tridium.nd.file.BNiagaraFileDeviceExt)get("files"); }
}
