// Stand-in for the host framework: a first-in first-out queue shared between threads.
package javax.baja.util;

import java.util.LinkedList;

public class Queue
{
  public synchronized void enqueue(Object item) { items.add(item); notifyAll(); }
  /** The next item, or null when the queue is empty. */
  public synchronized Object dequeue() { return items.isEmpty() ? null : items.removeFirst(); }
  public synchronized Object peek() { return items.isEmpty() ? null : items.getFirst(); }
  public synchronized int size() { return items.size(); }
  public synchronized void clear() { items.clear(); }
  public synchronized Object[] toArray() { return items.toArray(); }

  private final LinkedList<Object> items = new LinkedList<>();
}
