// Stand-in for the host framework: receives the events of the components it subscribes to.
package javax.baja.sys;

public abstract class Subscriber
{
  public abstract void event(BComponentEvent event);

  public void subscribe(BComponent c) { if (!c.subscribers.contains(this)) c.subscribers.add(this); }
  public void unsubscribe(BComponent c) { c.subscribers.remove(this); }
}
