// Stand-in for the host framework: walks the slots of a complex.
package javax.baja.sys;

public interface SlotCursor<T extends Slot> extends Cursor<BValue>, Iterable<T>
{
  boolean next();
  T slot();
  Property property();
  BValue get();

  /** The complex whose slots are walked. */
  BObject target();

  /** Move to the next slot whose value is an instance of the class. */
  default boolean next(Class<?> cls) { while (next()) if (slot() instanceof Property && cls.isInstance(get())) return true; return false; }

  /** The slots not walked yet. */
  default java.util.Iterator<T> iterator()
  {
    java.util.List<T> rest = new java.util.ArrayList<>();
    while (next()) rest.add(slot());
    return rest.iterator();
  }
  default boolean nextComponent() { return next(BComponent.class); }

  /** 1 boolean, 2 int, 3 long, 4 float, 5 double, 6 string, 7 object. */
  default int getTypeAccess()
  {
    BValue v = get();
    return v instanceof BBoolean ? 1 : v instanceof BInteger ? 2 : v instanceof BLong ? 3 : v instanceof BFloat ? 4
      : v instanceof BDouble ? 5 : v instanceof BString ? 6 : 7;
  }
  default boolean getBoolean() { return ((BBoolean)get()).getBoolean(); }
  default int getInt() { return ((BNumber)get()).getInt(); }
  default long getLong() { return ((BNumber)get()).getLong(); }
  default float getFloat() { return ((BNumber)get()).getFloat(); }
  default double getDouble() { return ((BNumber)get()).getDouble(); }
  default String getString() { return get().toString(); }
  default Context getContext() { return null; }
  default void close() {}

  /** The cursor over an array of slots of one complex. */
  final class Of<T extends Slot> implements SlotCursor<T>
  {
    Of(BComplex owner, T[] slots) { this.owner = owner; this.slots = slots; }

    public boolean next() { return ++index < slots.length; }
    public T slot() { return slots[index]; }
    public Property property() { return (Property)slots[index]; }
    public BValue get() { return owner.get((Property)slots[index]); }
    public BObject target() { return owner; }

    private final BComplex owner;
    private final T[] slots;
    private int index = -1;
  }

  /** The slots not walked yet. */
  default java.util.stream.Stream<T> stream() { java.util.List<T> l = new java.util.ArrayList<>(); iterator().forEachRemaining(l::add); return l.stream(); }

  /** Move to the next property (its value is an object). */
  default boolean nextObject() { while (next()) if (slot() instanceof Property) return true; return false; }
}
