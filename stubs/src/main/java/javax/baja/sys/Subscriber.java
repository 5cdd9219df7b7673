// Stand-in for the host framework: receives the events of the components it subscribes to.
package javax.baja.sys;

public abstract class Subscriber
{
  public abstract void event(BComponentEvent event);

  public void subscribe(BComponent c) { if (!c.subscribers.contains(this)) c.subscribers.add(this); }
  public void unsubscribe(BComponent c) { c.subscribers.remove(this); }

  /** A subscriber handing each event to the handler; unsubscribeAll ends all its subscriptions. */
  public static Subscriber make(java.util.function.Consumer<BComponentEvent> handler)
  {
    return new Subscriber()
    {
      public void event(BComponentEvent event) { handler.accept(event); }
      public void subscribe(BComponent c) { super.subscribe(c); this.subscribed().add(c); }
      public void unsubscribe(BComponent c) { super.unsubscribe(c); this.subscribed().remove(c); }
    };
  }
  private final java.util.Set<BComponent> subscribed = new java.util.HashSet<>();
  java.util.Set<BComponent> subscribed() { return subscribed; }
  public void unsubscribeAll() { for (BComponent c : subscribed.toArray(new BComponent[0])) unsubscribe(c); }
}
