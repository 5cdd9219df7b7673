// Stand-in for the host framework: a named channel of a fox connection; its client half sends calls of
// text arguments to the remote station, whose fox server hands them to serve() of a channel of the same name.
package com.tridium.fox.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BFoxChannel extends BComponent
{
  /** The name the channel is known by on both ends. */
  public abstract String getChannelName();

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
    throw new UnsupportedOperationException(getChannelName() + " has no server half");
  }

  void bind(BFoxClientConnection c) { connection = c; }
  private BFoxClientConnection connection;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxChannel.class);
}
