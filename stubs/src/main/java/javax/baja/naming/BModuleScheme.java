// Stand-in for the host framework: the "module://<module>/<path>" ord scheme; a module's files are
// the class path's resources at <path>.
package javax.baja.naming;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BModuleScheme extends BOrdScheme
{
  public static final BModuleScheme INSTANCE = new BModuleScheme();
  private BModuleScheme() { super("module"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    String body = query.getBody().replaceFirst("^//", "");
    int slash = body.indexOf('/');
    BIFile f = slash < 0 ? null : BModule.make(body.substring(0, slash)).findFile(new FilePath("module", body.substring(slash + 1)));
    if (f == null) throw new UnresolvedException("module:" + query.getBody());
    return new OrdTarget(base, (BObject)f);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleScheme.class);
}
