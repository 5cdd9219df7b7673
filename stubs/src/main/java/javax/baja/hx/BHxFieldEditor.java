// Stand-in for the host framework: a server-side HTML field editor: writes the editor of a value and reads it back from the posted form.
package javax.baja.hx;

import javax.baja.sys.BObject;

public abstract class BHxFieldEditor extends BHxView
{
  /** The value read from the posted form of the op. */
  public abstract BObject save(HxOp op) throws Exception;

  /** The framework's save: the editor's save of the op. */
  public BObject fwSave(HxOp op) throws Exception { return save(op); }
}
