package com.tridium.andoverInfinity;

import com.tridium.andoverInfinity.comm.BInfinityLine;
import com.tridium.andoverInfinity.comm.BVt100;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * The network of a controller reached through its VT100 terminal: the emulator screen, the login
 * it uses and the terminal and backup modes.
 */
public class BInfinityNetwork
  extends BDeviceNetwork
{
  public static final Property vt100 = newProperty(Flags.TRANSIENT, new BVt100(), null);
  public BVt100 getVt100() { return (BVt100)get(vt100); }

  public static final Property networkDevice = newProperty(0, new BInfinityNetworkDevice(), null);
  public BInfinityNetworkDevice getNetworkDevice() { return (BInfinityNetworkDevice)get(networkDevice); }

  public static final Property connected = newProperty(Flags.READONLY | Flags.TRANSIENT, false, null);
  public void setConnected(boolean v) { setBoolean(connected, v); }

  public static final Property terminalModeActive = newProperty(0, false, null);
  public boolean isTerminalModeActive() { return getBoolean(terminalModeActive); }

  public static final Property backupModeActive = newProperty(Flags.TRANSIENT, false, null);
  public boolean getBackupModeActive() { return getBoolean(backupModeActive); }

  /** Fired with each line of the screen that changes. */
  public static final Topic terminalUpdated = newTopic(0, null);
  public void fireTerminalUpdated(BInfinityLine line) { fire(terminalUpdated, line, null); }

  public void started() throws Exception
  {
    super.started();
    getVt100().setNetwork(this);
  }

  /** Fires every line of the screen again. */
  public void refresh()
  {
    BVt100 t = getVt100();
    for (int i = 0; i < 24; i++) fireTerminalUpdated(new BInfinityLine(i, 0, i, 0, t.getFullLine(i), t.getFormatLine(i)));
  }

  /** The terminal stopped answering as it should. */
  public void pingFail(String cause)
  {
    setConnected(false);
    setString(faultCause, cause);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInfinityNetwork.class);

}
