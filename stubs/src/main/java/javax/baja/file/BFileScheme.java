// Stand-in for the host framework: the "file:" ord scheme.
package javax.baja.file;

import java.io.File;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFileScheme extends BOrdScheme
{
  public static final BFileScheme INSTANCE = new BFileScheme();
  private BFileScheme() { super("file"); }

  public OrdQuery parse(String body) { return new FilePath(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    File f = BFileSystem.INSTANCE.pathToLocalFile(query instanceof FilePath ? (FilePath)query : new FilePath(query.getBody()));
    if (!f.exists()) throw new UnresolvedException("file:" + query.getBody());
    return new OrdTarget(base, BLocalFile.make(f));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileScheme.class);
}
