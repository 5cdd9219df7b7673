// Stand-in for the host framework: the channels of one fox connection, one of each name.
package com.tridium.fox.sys;

import java.util.HashMap;
import java.util.Map;
import javax.baja.sys.Type;

public final class FoxChannels
{
  FoxChannels(BFoxClientConnection connection) { this.connection = connection; }

  /** The channel of that name, made of the type on first use. */
  public synchronized BFoxChannel get(String name, Type type)
  {
    BFoxChannel c = channels.get(name);
    if (c == null)
    {
      c = (BFoxChannel)type.getInstance();
      c.bind(connection);
      channels.put(name, c);
    }
    return c;
  }

  private final BFoxClientConnection connection;
  private final Map<String, BFoxChannel> channels = new HashMap<>();

  public com.tridium.fox.sys.file.BFileChannel getFileChannel() { return (com.tridium.fox.sys.file.BFileChannel)get("file", com.tridium.fox.sys.file.BFileChannel.TYPE); }
}
