// Stand-in for the host framework: a cloud connector; connects its transport child (a BConnectorImpl) and keeps its state.
package com.tridium.cloud.client;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCloudConnector extends BComponent
{
  public static final Property connected = newProperty(0, false, null);
  public static final Property faultCause = newProperty(0, "", null);
  public static final Property lastPing = newProperty(0, BAbsTime.NULL, null);
  public static final Action connect = newAction(0, null);
  public static final Action disconnect = newAction(0, null);

  public boolean getConnected() { return getBoolean(connected); }
  public String getFaultCause() { return getString(faultCause); }

  public void connect() { invoke(connect, null, null); }
  public void disconnect() { invoke(disconnect, null, null); }

  public void doConnect() throws Exception
  {
    BConnectorImpl impl = getImpl();
    try { impl.registerDevice(); impl.doConnect(); }
    catch (Exception e) { connectFail(String.valueOf(e.getMessage())); throw e; }
  }

  public void doDisconnect() throws Exception
  {
    setBoolean(connected, false, null);
    getImpl().doDisconnect();
  }

  public void connectOk() { setBoolean(connected, true, null); setString(faultCause, "", null); pingOk(); }
  public void connectFail(String cause) { setBoolean(connected, false, null); setString(faultCause, cause, null); }
  public void pingOk() { set(lastPing, BAbsTime.now(), null); }

  public void reconnectAsync()
  {
    Thread t = new Thread(() -> {
      try { doDisconnect(); doConnect(); }
      catch (Exception e) { connectFail(String.valueOf(e.getMessage())); }
    }, "cloud.reconnect");
    t.setDaemon(true);
    t.start();
  }

  BConnectorImpl getImpl()
  {
    BConnectorImpl[] impls = getChildren(BConnectorImpl.class);
    if (impls.length == 0) throw new IllegalStateException("no connector implementation");
    return impls[0];
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCloudConnector.class);
}
