// Stand-in for the host framework: the client connection of a station to a remote station's fox port. It is
// engaged (opened) while one or more users need it, and logs in with its credentials; a call is sent as channel,
// operation and text arguments.
package com.tridium.fox.sys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import javax.baja.security.BICredentials;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

public class BFoxClientConnection extends BComponent
{
  /** Told of the connection opening and closing. */
  public interface Interest
  {
    default void clientOpened() {}
    default void clientClosed() {}
    default void serverOpened() {}
    default void serverClosed() {}
  }

  public static final Property address = newProperty(0, "", null);
  public static final Property port = newProperty(0, 1911, null);
  public static final Property useFoxs = newProperty(0, false, null);
  public static final Property retryPeriod = newProperty(0, BRelTime.makeSeconds(30), null);

  public String getAddress() { return getString(address); }
  public int getPort() { return getInt(port); }
  public boolean getUseFoxs() { return getBoolean(useFoxs); }
  public BRelTime getRetryPeriod() { return (BRelTime)get(retryPeriod); }
  /** The user name and password of its settings, which the connection logs in with unless others are set. */
  public static final Property credentials = newProperty(0, new BUsernameAndPassword(), null);
  public BICredentials getCredentials() { return given != null ? given : (BICredentials)get(credentials); }
  public void setCredentials(BICredentials c) { given = c; }
  public FoxChannels getChannels() { return channels; }
  /** Not held up by a call in progress (whose answer may wait on the one asking). */
  public boolean isConnected() { Socket s = socket; return s != null && !s.isClosed(); }
  public synchronized boolean isEngaged(Object who) { return engaged.contains(who); }

  /** The version the remote station gave when the connection opened. */
  public synchronized Version getRemoteVersion() { return remoteVersion; }

  /** Opens the connection (once) for the user; an error when the remote station cannot be reached. */
  public void engageNoRetry(Object who) throws Exception { engageNoRetry(who, getRetryPeriod().getMillis(), true); }

  public synchronized void engageNoRetry(Object who, long timeout, boolean wait) throws Exception
  {
    if (!isConnected())
    {
      if (getUseFoxs()) throw new IOException("foxs (TLS) is not available to " + getAddress());
      Socket s = new Socket();
      try
      {
        s.connect(new InetSocketAddress(getAddress(), getPort()), (int)Math.min(Integer.MAX_VALUE, Math.max(1000, timeout)));
        out = new DataOutputStream(s.getOutputStream());
        in = new DataInputStream(s.getInputStream());
        out.writeUTF(Sys.getStation() == null ? "" : Sys.getStation().getStationName());
        out.flush();
        remoteVersion = new Version(in.readUTF());
        FoxLogin.client(this, in, out);
      }
      catch (IOException e) { s.close(); throw new IOException("Cannot connect to " + getAddress() + ":" + getPort() + ": " + e.getMessage(), e); }
      socket = s;
      for (Object o : engaged) if (o instanceof Interest) ((Interest)o).clientOpened();
      if (who instanceof Interest) ((Interest)who).clientOpened();
    }
    engaged.add(who);
  }

  /** The user no longer needs the connection; it closes when none does. */
  public synchronized void disengage(Object who)
  {
    if (!engaged.remove(who) || !engaged.isEmpty() || socket == null) return;
    try { socket.close(); } catch (IOException e) { Sys.log.fine("close: " + e); }
    socket = null;
    if (who instanceof Interest) ((Interest)who).clientClosed();
  }

  synchronized String[] call(String channel, String op, String[] args) throws IOException
  {
    if (!isConnected()) throw new IOException("Not connected to " + getAddress() + ":" + getPort());
    out.writeUTF(channel);
    out.writeUTF(op);
    out.writeInt(args.length);
    for (String a : args) out.writeUTF(a);
    out.flush();
    int n = in.readInt();
    if (n < 0) throw new IOException(in.readUTF());
    String[] r = new String[n];
    for (int i = 0; i < n; ++i) r[i] = in.readUTF();
    return r;
  }

  private final FoxChannels channels = new FoxChannels(this);
  private final Set<Object> engaged = new HashSet<>();
  private BICredentials given;
  private volatile Socket socket;
  private DataOutputStream out;
  private DataInputStream in;
  private Version remoteVersion;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxClientConnection.class);

  /** The realm a login on this connection is for: the remote address. */
  public javax.baja.security.AuthenticationRealm getFoxSession() { return () -> getAddress() + ":" + getPort(); }

  /** The fox session of this connection (null until one is set). */
  public com.tridium.fox.session.FoxSession session() { return foxSession; }
  public void setSession(com.tridium.fox.session.FoxSession s) { foxSession = s; }
  private com.tridium.fox.session.FoxSession foxSession;
}
