// Stand-in for the host framework: a hash map keyed by int.
package javax.baja.nre.util;

import java.util.HashMap;

/**
 * Each method is synchronized and delegates to an Integer-keyed HashMap.
 */
public class IntHashMap
{
  public IntHashMap() {}
  public IntHashMap(int capacity) {}

  public synchronized Object put(int key, Object value) { return map.put(key, value); }
  public synchronized Object get(int key) { return map.get(key); }
  public synchronized Object remove(int key) { return map.remove(key); }
  public synchronized int size() { return map.size(); }
  public synchronized void clear() { map.clear(); }
  public synchronized boolean containsKey(int key) { return map.containsKey(key); }
  public synchronized Object[] elementsArray() { return map.values().toArray(); }

  private final HashMap<Integer, Object> map = new HashMap<>();
}
