package com.tridium.smartTableHx.export;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The "export:&lt;id&gt;" ord scheme: the files made by exports, held for download until taken.
 * Resolving gives the file (served at /ord?export:&lt;id&gt;); taking it removes it.
 */
public final class BExportFileScheme
  extends BOrdScheme
{
  public static final BExportFileScheme INSTANCE = new BExportFileScheme();
  private BExportFileScheme() { super("export"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExportFileScheme.class);

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    BExportFileWrapper w = wrappers.get(query.getBody());
    if (w == null) throw new UnresolvedException("export:" + query.getBody());
    return new OrdTarget(base, w);
  }

  public static void addWrapper(BExportFileWrapper wrapper) { wrappers.put(wrapper.getId(), wrapper); }

  /** The ord of the file. */
  public static String getOrd(BExportFileWrapper wrapper) { return "export:" + wrapper.getId(); }

  /** The file of the ord (or id), removed from those held; null when none. */
  public static BExportFileWrapper take(String ordOrId)
  {
    String id = ordOrId.startsWith("export:") ? ordOrId.substring(7) : ordOrId;
    return wrappers.remove(id);
  }

  private static final Map<String, BExportFileWrapper> wrappers = new ConcurrentHashMap<>();
}
