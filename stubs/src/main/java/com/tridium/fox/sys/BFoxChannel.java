// Stand-in for the host framework: a named channel of a fox connection; its client half sends calls of
// text arguments to the remote station, whose fox server hands them to serve() of a channel of the same name.
package com.tridium.fox.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BFoxChannel extends BComponent
{
  /** The name the channel is known by on both ends. */
  public String getChannelName() { return channelName; }

  /** The connection of the client half (null on the server half). */
  public BFoxClientConnection getConnection() { return connection; }

  /** Sends the call to the remote station and returns its answer. */
  protected String[] call(String op, String... args) throws Exception
  {
    if (connection == null) throw new IllegalStateException("Channel " + getChannelName() + " has no connection");
    return connection.call(getChannelName(), op, args);
  }

  /** The server half: answers a call that the station of that name sent. */
  public String[] serve(String clientStation, String op, String[] args) throws Exception
  {
    return serveMessages(op, args);
  }

  /** The server half: the context of the user that the remote end logged in as (null on the client half). */
  public javax.baja.sys.Context getSessionContext() { return sessionContext; }
  javax.baja.sys.Context sessionContext;

  void bind(BFoxClientConnection c) { connection = c; }
  private BFoxClientConnection connection;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxChannel.class);

  protected BFoxChannel() { this(null); }
  protected BFoxChannel(String name) { channelName = name; }
  private final String channelName;

  protected final javax.baja.log.Log log = javax.baja.log.Log.getLog("fox.channel");
  public boolean isTraceOn() { return log.isTraceOn(); }
  public void trace(String msg) { log.trace(msg); }

  protected boolean useSharedKeyEncryption() { return false; }
  /** The context values are encoded or decoded in (no encryption in the stand-in). */
  protected javax.baja.sys.Context makeEncryptionContext(javax.baja.sys.Context base, boolean outgoing) { return base; }

  public com.tridium.fox.session.FoxRequest makeRequest(String command) { return new com.tridium.fox.session.FoxRequest(command); }

  public com.tridium.fox.session.FoxResponse sendSync(com.tridium.fox.session.FoxRequest req) throws Exception
  {
    String[] a = new String[] { req.command };
    return new com.tridium.fox.session.FoxResponse().fill(call(MSG, concat(a, req.pairs())), 0);
  }

  public void sendAsync(com.tridium.fox.session.FoxRequest req) throws Exception { sendSync(req); }

  public com.tridium.fox.session.FoxCircuit openCircuit(String command)
  {
    return new com.tridium.fox.session.FoxCircuit(command, (cmd, sent) -> {
      java.util.List<String> a = new java.util.ArrayList<>();
      a.add(cmd);
      for (com.tridium.fox.message.FoxMessage m : sent) { String[] p = m.pairs(); a.add(String.valueOf(p.length)); a.addAll(java.util.Arrays.asList(p)); }
      return unpack(call(CIRCUIT, a.toArray(new String[0])), 0);
    });
  }

  /** The server half of a request (process) or a circuit (circuitOpened). */
  public com.tridium.fox.session.FoxResponse process(com.tridium.fox.session.FoxRequest request) throws Throwable
  {
    throw new com.tridium.fox.session.InvalidCommandException(request.command);
  }

  public void circuitOpened(com.tridium.fox.session.FoxCircuit circuit) throws Throwable
  {
    throw new com.tridium.fox.session.InvalidCommandException(circuit.command);
  }

  private String[] serveMessages(String op, String[] args) throws Exception
  {
    try
    {
      if (MSG.equals(op))
        return process(new com.tridium.fox.session.FoxRequest(args[0]).fill(args, 1)).pairs();
      if (!CIRCUIT.equals(op)) throw new UnsupportedOperationException(getChannelName() + " has no server half");
      com.tridium.fox.session.FoxCircuit c = new com.tridium.fox.session.FoxCircuit(args[0], null);
      c.deliver(unpack(args, 1));
      try { circuitOpened(c); } catch (java.io.IOException e) { }
      java.util.List<String> r = new java.util.ArrayList<>();
      for (com.tridium.fox.message.FoxMessage m : c.written()) { String[] p = m.pairs(); r.add(String.valueOf(p.length)); r.addAll(java.util.Arrays.asList(p)); }
      return r.toArray(new String[0]);
    }
    catch (Exception e) { throw e; }
    catch (Throwable t) { throw new Exception(t); }
  }

  private static com.tridium.fox.message.FoxMessage[] unpack(String[] a, int i)
  {
    java.util.List<com.tridium.fox.message.FoxMessage> l = new java.util.ArrayList<>();
    while (i < a.length)
    {
      int n = Integer.parseInt(a[i++]);
      l.add(new com.tridium.fox.message.FoxMessage().fill(java.util.Arrays.copyOfRange(a, i, i + n), 0));
      i += n;
    }
    return l.toArray(new com.tridium.fox.message.FoxMessage[0]);
  }

  private static String[] concat(String[] a, String[] b) { String[] r = java.util.Arrays.copyOf(a, a.length + b.length); System.arraycopy(b, 0, r, a.length, b.length); return r; }
  private static final String MSG = "fox:msg", CIRCUIT = "fox:circuit";
}
