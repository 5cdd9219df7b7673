package com.tridium.provisioningNiagara;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.install.BRemoteDaemonPlatform;
import com.tridium.nd.BNiagaraStation;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.DaemonMessage;
import com.tridium.platform.daemon.message.XmlResponseMessage;

import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.driver.BDevice;
import javax.baja.naming.BHost;
import javax.baja.nre.security.SharedSecretKey;
import javax.baja.platform.RemoteStation;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.xml.XElem;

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

  /** The fox session with the station over its client connection (which logs in as its settings say), engaged for this util. */
  public BFoxSession getEngagedFoxSession() throws Exception
  {
    station.engageNoRetry(this);
    engaged = true;
    BFoxSession session = station.getSession();
    session.setConnection(station.getClientConnection());
    return session;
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

  /**
   * The daemon session with the station's platform (host of the fox connection, platformPort slot or 3011),
   * logged in with the station's platformUser and platformPassword slots.
   */
  public BDaemonSession getDaemonSession() throws Exception
  {
    if (daemonSession == null)
    {
      BValue port = station.get("platformPort");
      BDaemonSession session = BDaemonSession.make(BHost.getHost(station.getClientConnection().getAddress()),
        port instanceof BInteger ? ((BInteger)port).getInt() : DEFAULT_PLATFORM_PORT);
      BValue user = station.get("platformUser");
      BValue password = station.get("platformPassword");
      if (user != null && !session.isConnected())
      {
        session.setCredentials(new BUsernameAndPassword(user.toString(),
          password instanceof BPassword ? (BPassword)password : BPassword.make(String.valueOf(password))), true);
        session.updateHostProperties();
      }
      daemonSession = session;
    }
    return daemonSession;
  }

  /** Sends the message to the platform daemon: a POST with its body, else as a plain request; a refusal throws. */
  public void sendDaemonMessage(DaemonMessage message) throws Exception
  {
    BDaemonSession session = getDaemonSession();
    XElem reply = null;
    boolean ok;
    if (message.getMethod().equals("POST"))
      ok = (reply = session.post(message)) != null && !reply.name().equals("error");
    else if (message instanceof XmlResponseMessage)
      ok = session.sendMessage(null, (XmlResponseMessage)message);
    else
      ok = session.sendMessage(message);
    if (!ok)
      throw new IllegalStateException("Daemon refused " + message.getMessageString() + ": "
        + (reply != null ? reply.get("message", "") : message instanceof XmlResponseMessage ? ((XmlResponseMessage)message).getErrorMessage() : ""));
  }

  public RemoteStation getRemoteStation(String name) throws Exception
  {
    return new RemoteStation(getDaemonSession(), name);
  }

  public BRemoteDaemonPlatform getRemoteDaemonPlatform() throws Exception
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
