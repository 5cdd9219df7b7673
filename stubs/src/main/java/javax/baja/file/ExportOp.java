// Stand-in for the host framework: one export, of the object of a target, to an output stream.
package javax.baja.file;

import java.io.OutputStream;

import javax.baja.naming.OrdTarget;

public class ExportOp extends OrdTarget
{
  public static ExportOp make(OrdTarget target, OutputStream out) { return new ExportOp(target, out); }

  protected ExportOp(OrdTarget target, OutputStream out)
  {
    super(target, target.get());
    this.out = out;
  }

  public OutputStream getOutputStream() { return out; }

  private final OutputStream out;
}
