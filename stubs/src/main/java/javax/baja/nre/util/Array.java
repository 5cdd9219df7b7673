// Stand-in for the host framework: a typed growable array.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.Iterator;

public class Array<T> implements Iterable<T>
{
  public Array(Class<T> of) { this.of = of; }

  public Array<T> add(T t) { list.add(t); return this; }
  public Array<T> addAll(T[] a) { for (T t : a) list.add(t); return this; }
  public Array<T> addAll(Array<T> a) { list.addAll(a.list); return this; }
  public T get(int i) { return list.get(i); }
  public int size() { return list.size(); }
  public boolean isEmpty() { return list.isEmpty(); }
  public boolean contains(T t) { return list.contains(t); }
  public Array<T> sort(java.util.Comparator<? super T> c) { list.sort(c); return this; }
  public Iterator<T> iterator() { return list.iterator(); }

  @SuppressWarnings("unchecked")
  public T[] trim() { return list.toArray((T[])java.lang.reflect.Array.newInstance(of, list.size())); }

  private final Class<T> of;
  private final ArrayList<T> list = new ArrayList<>();
}
