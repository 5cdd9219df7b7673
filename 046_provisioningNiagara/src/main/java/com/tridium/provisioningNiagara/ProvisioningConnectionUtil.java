package com.tridium.provisioningNiagara;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.install.BRemoteDaemonPlatform;
import com.tridium.nd.BNiagaraStation;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.DaemonMessage;

import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.driver.BDevice;
import javax.baja.naming.BHost;
import javax.baja.nre.security.SharedSecretKey;
import javax.baja.platform.RemoteStation;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;

/**
 * The connections a provisioning step makes to one station of the Niagara network: a fox
 * session with the running station and a daemon session with its platform.
 */
public class ProvisioningConnectionUtil
{
  public ProvisioningConnectionUtil(BDevice device, BDeviceStepDetails details)
  {
    this.station = (BNiagaraStation)device;
    this.details = details;
  }

  /** The fox session with the station, its connection engaged for this util. */
  public BFoxSession getEngagedFoxSession() throws Exception
  {
    station.engageNoRetry(this);
    engaged = true;
    return station.getSession();
  }

  public void disengageFoxSession()
  {
    if (engaged) station.disengage(this);
    engaged = false;
  }

  /** True when the station answers on its fox port. */
  public boolean hasRunningStation()
  {
    try
    {
      getEngagedFoxSession();
      return true;
    }
    catch (Exception e)
    {
      details.message("provisioningNiagara", "ProvisioningConnectionUtil.stationNotRunning",
        new String[] { station.getStationName() });
      return false;
    }
    finally
    {
      disengageFoxSession();
    }
  }

  /** The daemon session with the station's platform (host of the fox connection, platformPort slot or 3011). */
  public BDaemonSession getDaemonSession()
  {
    if (daemonSession == null)
    {
      BValue port = station.get("platformPort");
      daemonSession = BDaemonSession.make(BHost.getHost(station.getClientConnection().getAddress()),
        port instanceof BInteger ? ((BInteger)port).getInt() : DEFAULT_PLATFORM_PORT);
    }
    return daemonSession;
  }

  /** Sends the message to the platform daemon: a POST with its body, else as a plain request. */
  public void sendDaemonMessage(DaemonMessage message) throws Exception
  {
    BDaemonSession session = getDaemonSession();
    if (message.getMethod().equals("POST")) session.post(message);
    else if (!session.sendMessage(message))
      throw new IllegalStateException("Daemon refused " + message.getMessageString());
  }

  public RemoteStation getRemoteStation(String name)
  {
    return new RemoteStation(getDaemonSession(), name);
  }

  public BRemoteDaemonPlatform getRemoteDaemonPlatform()
  {
    return new BRemoteDaemonPlatform(getDaemonSession());
  }

  public SharedSecretKey generateDaemonSessionSharedSecretKey(String name) throws Exception
  {
    return getDaemonSession().generateSharedSecretKey(name);
  }

  static final int DEFAULT_PLATFORM_PORT = 3011;

  private final BNiagaraStation station;
  private final BDeviceStepDetails details;
  private BDaemonSession daemonSession;
  private boolean engaged;
}
