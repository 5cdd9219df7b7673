// Stand-in for the host framework: walks the slots of a complex.
package javax.baja.sys;

public class SlotCursor<T extends Slot>
{
  SlotCursor(BComplex owner, T[] slots) { this.owner = owner; this.slots = slots; }

  public boolean next() { return ++index < slots.length; }
  public T slot() { return slots[index]; }
  public Property property() { return (Property)slots[index]; }
  public BValue get() { return owner.get((Property)slots[index]); }

  private final BComplex owner;
  private final T[] slots;
  private int index = -1;

  /** Moves to the next property whose value is of the class (platform module). */
  public boolean next(Class<?> cls)
  {
    while (next()) if (slots[index] instanceof Property && cls.isInstance(get())) return true;
    return false;
  }
}
