package com.tridium.nd.ui.px;

import com.tridium.nd.util.BSimpleMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.px.PxDecoder;

/**
 * BAbstractSubstitutePxView is the base of a px view that shows a px document
 * with some of its ords substituted: processPx walks the document's ords and
 * hands each to a visitor by kind, nested px files included; process applies
 * the substitutions found.
 */
public abstract class BAbstractSubstitutePxView
  extends BComponent
{
  public abstract BOrd getPxFile();
  public abstract void setPxFile(BOrd v);

  /**
   * Replaces each ord property of the document found as a key of the map by
   * its value.
   */
  protected void process(BSimpleMap ordRefMap, BComplex comp, BObject base, Context cx) throws Exception
  {
    if (ordRefMap == null || ordRefMap.isNull()) return;
    for (Property p : comp.getPropertiesArray())
    {
      BValue v = comp.get(p);
      if (v instanceof BOrd)
      {
        BObject to = ordRefMap.get((BOrd)v);
        if (to instanceof BOrd) comp.set(p, (BOrd)to, cx);
      }
      else if (v instanceof BComplex) process(ordRefMap, (BComplex)v, base, cx);
    }
  }

  /**
   * The document of the view for the base as the px viewer shows it: the
   * px file that loadFile finds, decoded, with its ords substituted by process.
   */
  public BWidget loadPx(BObject base, Context cx) throws Exception
  {
    BIFile file = loadFile(getPxFile(), base, false, cx).orElseThrow(() -> new UnresolvedException(getPxFile().toString()));
    PxDecoder decoder = new PxDecoder(file);
    BWidget root;
    try { root = decoder.decodeDocument(); }
    finally { decoder.close(); }
    process(BSimpleMap.DEFAULT, root, base, cx);
    return root;
  }

  /**
   * The file of the px or media ord resolved against the base.
   */
  protected Optional<BIFile> loadFile(BOrd ord, BObject base, boolean isMedia, Context cx)
  {
    try { return Optional.ofNullable((BIFile)ord.get(base)); }
    catch (Exception e) { return Optional.empty(); }
  }

  /**
   * Hands each ord property of the document to the visitor by its kind; a px
   * file ord's document is decoded and walked in turn. Ords that are keys of
   * the override map go to handleOverrideOrd.
   */
  protected void processPx(BComplex root, BObject fileSpaceBase, String station, IPxOrdVisitor visitor, BSimpleMap overrides, Context cx) throws Exception
  {
    for (Property p : root.getPropertiesArray())
    {
      BValue v = root.get(p);
      if (v instanceof BComplex) { processPx((BComplex)v, fileSpaceBase, station, visitor, overrides, cx); continue; }
      if (!(v instanceof BOrd) || ((BOrd)v).isNull()) continue;
      BOrd ord = (BOrd)v;
      if (!visitor.handlePreprocessOrd(root, p, ord)) continue;
      BObject override = overrides == null ? null : overrides.get(ord);
      if (override instanceof BOrd) { visitor.handleOverrideOrd(root, p, ord, (BOrd)override); continue; }
      OrdQuery[] queries = ord.parse();
      int i = indexOf(queries, "file");
      if (i >= 0)
      {
        OrdQuery file = queries[i];
        visitor.handleFileOrd(root, p, ord, queries, i);
        if (file.getBody().endsWith(".px"))
        {
          BWidget nested;
          try { nested = visitor.decodePxFileFromOrd(BOrd.make(file), fileSpaceBase, station, cx); }
          catch (Exception e) { getLogger().log(Level.FINE, "Could not decode nested px " + file, e); continue; }
          processPx(nested, fileSpaceBase, station, visitor, overrides, cx);
        }
      }
      else if ((i = indexOf(queries, "module")) >= 0) visitor.handleModuleOrd(root, p, ord, queries, i);
      else if ((i = indexOf(queries, "history")) >= 0) visitor.handleHistoryOrd(root, p, ord, queries, i);
      else if (indexOf(queries, "http") >= 0 || indexOf(queries, "https") >= 0) visitor.handleHyperlinkOrd(root, p, ord);
      else if (indexOf(queries, "slot") >= 0 || indexOf(queries, "h") >= 0) visitor.handleVirtualOrd(root, p, ord);
      else visitor.handleUnknownOrd(root, p, ord);
    }
  }

  private static int indexOf(OrdQuery[] queries, String scheme)
  {
    for (int i = 0; i < queries.length; ++i) if (queries[i].getScheme().equals(scheme)) return i;
    return -1;
  }

  public Logger getLogger() { return LOG; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractSubstitutePxView.class);

  protected static final Logger LOG = Logger.getLogger("niagaraDriver.virtualPx");

  /**
   * Told of each ord of a px document by its kind.
   */
  public interface IPxOrdVisitor
  {
    /** False when the ord is not to be handled (again). */
    boolean handlePreprocessOrd(BComplex c, Property p, BOrd ord) throws Exception;
    void handleVirtualOrd(BComplex c, Property p, BOrd ord) throws Exception;
    void handleHyperlinkOrd(BComplex c, Property p, BOrd ord) throws Exception;
    void handleUnknownOrd(BComplex c, Property p, BOrd ord) throws Exception;
    void handleFileOrd(BComplex c, Property p, BOrd ord, OrdQuery[] queries, int queryIndex) throws Exception;
    void handleModuleOrd(BComplex c, Property p, BOrd ord, OrdQuery[] queries, int queryIndex) throws Exception;
    void handleHistoryOrd(BComplex c, Property p, BOrd ord, OrdQuery[] queries, int queryIndex) throws Exception;
    void handleOverrideOrd(BComplex c, Property p, BOrd ord, BOrd overrideOrd) throws Exception;
    BWidget decodePxFileFromOrd(BOrd pxFileOrd, BObject base, String stationName, Context cx) throws Exception;
  }
}
