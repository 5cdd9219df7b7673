package com.tridium.nd.sysdef;

import com.tridium.nd.BNiagaraNetwork;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * The provider of the system definition under the network of remote stations: fires an event
 * for each station that its sessions (ProviderSession) change.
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

  /** Told when a session closes; the provider keeps nothing of its sessions. */
  public void sessionClosed(ProviderSession session) {}

  public void fireProviderEvent(BProviderEvent event) { fire(providerEvent, event); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSysDefProvider.class);
}
