// Stand-in for the host framework: the slots of a cursor that the user may read. The stand-in user has no
// permission model, so every slot is readable and the cursor is handed on as it is.
package javax.baja.security;

import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;

public final class AccessSlotCursor
{
  public static <T extends Slot> SlotCursor<T> make(SlotCursor<T> cursor, Context cx) { return cursor; }

  private AccessSlotCursor() {}
}
