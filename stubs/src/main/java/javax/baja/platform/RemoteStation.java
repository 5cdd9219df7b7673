// Stand-in for the host framework: a station installed on a remote platform, changed through the platform daemon when it is not running.
package javax.baja.platform;

import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.message.XmlResponseMessage;

public class RemoteStation
{
  public RemoteStation(BDaemonSession session, String name)
  {
    this.session = session;
    this.name = name;
  }

  public String getName() { return name; }

  /** Sets the certificate alias that the station's web and fox services use. */
  public void updateStationCertAlias(String alias) throws Exception
  {
    Message m = new Message(name, alias);
    if (!session.sendMessage(null, m)) throw new IllegalStateException("Daemon refused " + m.getMessageString() + ": " + m.getErrorMessage());
  }

  private static final class Message extends XmlResponseMessage
  {
    Message(String name, String alias) { super("updateStationCertAlias?name=" + q(name) + "&alias=" + q(alias), "GET"); stateChange = true; }
  }

  private final BDaemonSession session;
  private final String name;
}
