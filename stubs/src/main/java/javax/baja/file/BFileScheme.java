// Stand-in for the host framework: the "file:" ord scheme, resolving to the files of BFileSystem (against a
// daemon session: to its file space).
package javax.baja.file;

import java.io.IOException;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFileScheme extends BOrdScheme
{
  public static final BFileScheme INSTANCE = new BFileScheme();
  private BFileScheme() { super("file"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    if (base.get() instanceof com.tridium.platform.daemon.BDaemonSession)
      return com.tridium.platform.daemon.file.BDaemonFileScheme.INSTANCE.resolve(base, query);
    try
    {
      BIFile f = BFileSystem.INSTANCE.findFile(new FilePath(query.getBody()));
      if (f == null) throw new UnresolvedException("No file " + query.getBody());
      return new OrdTarget(base, (BObject)f);
    }
    catch (IllegalStateException e) { throw new UnresolvedException(e.getMessage()); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileScheme.class);

  /** A file ord's query is the file path. */
  public OrdQuery parse(String body) { return new FilePath(body); }
}
