// Stand-in for the host framework: one export: the target to write and the stream to write it to; a context.
package javax.baja.file;

import java.io.OutputStream;

import javax.baja.naming.OrdTarget;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

public class ExportOp implements Context
{
  public static ExportOp make(OrdTarget target, OutputStream out) { return new ExportOp(target, out); }

  protected ExportOp(OrdTarget target, OutputStream out) { this.target = target; this.out = out; }

  public BObject get() { return target.get(); }
  public OrdTarget getTarget() { return target; }
  public OutputStream getOutputStream() { return out; }

  public String getLanguage() { return target.getLanguage(); }
  public BObject getFacet(String name) { return target.getFacet(name); }
  public BFacets getFacets() { return target.getFacets(); }
  public BUser getUser() { return target.getUser(); }
  public Context getBase() { return target.getContext(); }

  private final OrdTarget target;
  private final OutputStream out;
}
