// Stand-in for the host framework: the "file:" ord scheme resolved against a daemon session: its file space, or the
// file of the body as the daemon lists it
// (against anything else: the local files, as BFileScheme).
package com.tridium.platform.daemon.file;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.platform.daemon.BDaemonSession;

public final class BDaemonFileScheme extends BOrdScheme
{
  public static final BDaemonFileScheme INSTANCE = new BDaemonFileScheme();
  private BDaemonFileScheme() { super("file"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    if (!(base.get() instanceof BDaemonSession)) return javax.baja.file.BFileScheme.INSTANCE.resolve(base, query);
    BDaemonSession s = (BDaemonSession)base.get();
    synchronized (s)
    {
      Object f = s.getNavChild("file");
      if (!(f instanceof BDefaultDaemonFileSpace)) { f = new BDefaultDaemonFileSpace(s); s.addNavChild((BDefaultDaemonFileSpace)f); }
      if (query.getBody().isEmpty()) return new OrdTarget(base, (BDefaultDaemonFileSpace)f);
      try
      {
        javax.baja.file.BIFile file = ((BDefaultDaemonFileSpace)f).findListedFile(new javax.baja.file.FilePath(query.getBody()));
        if (file == null) throw new javax.baja.naming.UnresolvedException("No file " + query.getBody() + " on " + s.getHost());
        return new OrdTarget(base, (javax.baja.sys.BObject)file);
      }
      catch (javax.baja.naming.UnresolvedException e) { throw e; }
      catch (Exception e) { throw new javax.baja.naming.UnresolvedException(String.valueOf(e.getMessage()), e); }
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaemonFileScheme.class);
}
