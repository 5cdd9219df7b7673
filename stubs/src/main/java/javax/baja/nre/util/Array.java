// Stand-in for the host framework: a growable typed array (list, stack and filter).
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class Array<T>
  implements Iterable<T>
{
  public Array(Class<?> cls) { this.cls = cls; }

  public Array(T[] items)
  {
    this.cls = items.getClass().getComponentType();
    list.addAll(Arrays.asList(items));
  }

  public Array(Class<?> cls, Collection<? extends T> items)
  {
    this.cls = cls;
    list.addAll(items);
  }

  public Array<T> add(T item) { list.add(item); return this; }
  public Array<T> addAll(T[] a) { for (T t : a) list.add(t); return this; }
  public Array<T> addAll(Array<T> a) { list.addAll(a.list); return this; }
  public T get(int i) { return list.get(i); }
  public int size() { return list.size(); }
  public boolean isEmpty() { return list.isEmpty(); }
  public boolean contains(T t) { return list.contains(t); }
  public Array<T> sort(java.util.Comparator<? super T> c) { list.sort(c); return this; }
  public void clear() { list.clear(); }
  public void push(T item) { list.add(item); }
  public T pop() { return list.remove(list.size() - 1); }
  public T peek() { return list.get(list.size() - 1); }
  public java.util.ListIterator<T> iterator() { return list.listIterator(); }

  /** A new array of the items that the filter accepts. */
  public Array<T> filter(IFilter filter)
  {
    Array<T> r = new Array<>(cls);
    for (T t : list) if (filter.accept(t)) r.add(t);
    return r;
  }

  /** The items as a java array of the element class. */
  @SuppressWarnings("unchecked")
  public T[] trim() { return list.toArray((T[])java.lang.reflect.Array.newInstance(cls, list.size())); }

  private final Class<?> cls;
  private final ArrayList<T> list = new ArrayList<>();

  /** A copy with the items in reverse order. */
  public Array<T> reverse() { Array<T> a = new Array<>(cls); for (int i = list.size() - 1; i >= 0; --i) a.list.add(list.get(i)); return a; }
  public Array(Class<?> cls, int capacity) { this(cls); }
}
