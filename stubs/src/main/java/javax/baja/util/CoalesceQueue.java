// Stand-in for the host framework: a bounded FIFO of runnables where an item whose coalesce key is
// already queued replaces the queued one in its place.
package javax.baja.util;

import java.util.ArrayList;
import java.util.List;

public class CoalesceQueue extends Queue
{
  public CoalesceQueue(int maxSize) { this.maxSize = maxSize; }

  public synchronized void enqueue(Object item)
  {
    if (item instanceof ICoalesceable)
    {
      Object key = ((ICoalesceable)item).getCoalesceKey();
      for (int i = 0; i < items.size(); ++i)
        if (items.get(i) instanceof ICoalesceable && ((ICoalesceable)items.get(i)).getCoalesceKey().equals(key))
        {
          items.set(i, ((ICoalesceable)items.get(i)).coalesce((ICoalesceable)item));
          return;
        }
    }
    if (items.size() >= maxSize) throw new IllegalStateException("queue full");
    items.add(item);
    notifyAll();
  }

  /** The next item, waiting up to the given time; null when none came. */
  public synchronized Object dequeue(long timeout) throws InterruptedException
  {
    if (items.isEmpty()) wait(timeout);
    return items.isEmpty() ? null : items.remove(0);
  }

  public synchronized Object[] toArray() { return items.toArray(); }
  public synchronized int size() { return items.size(); }

  private final int maxSize;
  private final List<Object> items = new ArrayList<>();

  public CoalesceQueue() { this(Integer.MAX_VALUE); }
  public synchronized Object dequeue() { return items.isEmpty() ? null : items.remove(0); }
  public synchronized Object peek() { return items.isEmpty() ? null : items.get(0); }
  public synchronized void clear() { items.clear(); }
}
