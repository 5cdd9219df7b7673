package com.tridium.nd.sysdef;

import com.tridium.nd.BNiagaraNetwork;
import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * The provider of the system definition under the network of remote stations: keeps its open
 * sessions (ProviderSession) and fires an event for each station they change.
 */
public class BSysDefProvider extends BComponent
{
  public static final Topic providerEvent = newTopic(0, null);

  public BNiagaraNetwork getNiagaraNetwork()
  {
    for (BComponent c = getParentComponent(); c != null; c = c.getParentComponent())
      if (c instanceof BNiagaraNetwork) return (BNiagaraNetwork)c;
    return null;
  }

  /** Keeps the session until it is closed. */
  public synchronized void sessionOpened(ProviderSession session) { sessions.add(session); }
  public synchronized void sessionClosed(ProviderSession session) { sessions.remove(session); }
  public synchronized ProviderSession[] getSessions() { return sessions.toArray(new ProviderSession[0]); }

  public void fireProviderEvent(BProviderEvent event) { fire(providerEvent, event); }

  private final List<ProviderSession> sessions = new ArrayList<>();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSysDefProvider.class);
}
