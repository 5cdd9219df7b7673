// Stand-in for the host framework: the station's fox server on a loopback port; it answers the calls of the
// client connections of other stations by the server half of the channel of each call's name. A connection logs in
// first, through the scheme named by the user (FoxLogin); one that does not is closed. Its channels serve in that user's context.
package com.tridium.fox.sys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxService extends BAbstractService
{
  /** The loopback port; 0 takes a free one. */
  public static final Property port = newProperty(0, 1911, null);
  public int getPort() { return server == null ? getInt(port) : server.getLocalPort(); }

  public static final String VERSION = "4.10";

  public void started() throws Exception
  {
    server = new ServerSocket(getInt(port), 50, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this::accept, "FoxService");
    t.setDaemon(true);
    t.start();
  }

  public void stopped() throws Exception { if (server != null) server.close(); server = null; }

  private void accept()
  {
    ServerSocket s = server;
    while (s != null && !s.isClosed())
    {
      try
      {
        Socket c = s.accept();
        Thread t = new Thread(() -> serve(c), "FoxService:" + c.getPort());
        t.setDaemon(true);
        t.start();
      }
      catch (IOException e) { return; }
    }
  }

  private void serve(Socket socket)
  {
    Map<String, BFoxChannel> channels = new HashMap<>();
    try (Socket s = socket)
    {
      DataInputStream in = new DataInputStream(s.getInputStream());
      DataOutputStream out = new DataOutputStream(s.getOutputStream());
      String client = in.readUTF();
      out.writeUTF(VERSION);
      out.flush();
      javax.baja.sys.Context cx = new javax.baja.sys.BasicContext(FoxLogin.server(in, out), null);
      while (true)
      {
        String name = in.readUTF(), op = in.readUTF();
        String[] args = new String[in.readInt()];
        for (int i = 0; i < args.length; ++i) args[i] = in.readUTF();
        try
        {
          BFoxChannel ch = channels.computeIfAbsent(name, BFoxService::channel);
          if (ch == null) throw new IOException("No channel " + name);
          ch.sessionContext = cx;
          String[] r = ch.serve(client, op, args);
          out.writeInt(r.length);
          for (String x : r) out.writeUTF(x);
        }
        catch (Exception e)
        {
          out.writeInt(-1);
          out.writeUTF(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        out.flush();
      }
    }
    catch (IOException e) { Sys.log.fine("fox connection closed: " + e); }
  }

  /** A new channel of the type whose channel name is that, or null. */
  private static BFoxChannel channel(String name)
  {
    for (TypeInfo t : Sys.getRegistry().getConcreteTypes(BFoxChannel.TYPE.getTypeInfo()))
    {
      BFoxChannel c = (BFoxChannel)t.getType().getInstance();
      if (c.getChannelName().equals(name)) return c;
    }
    return null;
  }

  private ServerSocket server;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxService.class);

  /** The connections of clients to this station's fox port. */
  public static final Property serverConnections = newProperty(javax.baja.sys.Flags.TRANSIENT, new javax.baja.sys.BComponent(), null);
  public javax.baja.sys.BComponent getServerConnections() { return (javax.baja.sys.BComponent)get(serverConnections); }

  /** The alias of the certificate the foxs port uses. */
  public static final Property foxsCert = newProperty(0, "tridium", null);
  public String getFoxsCert() { return getString(foxsCert); }
  public void setFoxsCert(String alias) { setString(foxsCert, alias, null); }
}
