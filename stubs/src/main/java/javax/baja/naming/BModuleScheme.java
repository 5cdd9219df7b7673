// Stand-in for the host framework: the "module://<module>/<path>" ord scheme; a module's files are
// the class path's resources at <path>.
package javax.baja.naming;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import javax.baja.file.BLocalFile;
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
    URL url = slash < 0 ? null : BModuleScheme.class.getClassLoader().getResource(body.substring(slash + 1));
    if (url == null || !url.getProtocol().equals("file")) throw new UnresolvedException("module:" + query.getBody());
    try { return new OrdTarget(base, BLocalFile.make(new File(url.toURI()))); }
    catch (URISyntaxException e) { throw new UnresolvedException("module:" + query.getBody()); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleScheme.class);
}
