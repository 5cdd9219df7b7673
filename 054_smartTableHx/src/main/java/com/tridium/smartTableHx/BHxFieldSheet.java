package com.tridium.smartTableHx;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BHxFieldSheet writes the simple properties of a complex as rows of a form (row id: the property's
 * scoped name; field: its scoped name + ".value") and reads them back from the posted form.
 */
public class BHxFieldSheet
  extends BHxView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxFieldSheet.class);
  public static final BHxFieldSheet INSTANCE = new BHxFieldSheet();

  public void write(HxOp op) throws Exception
  {
    BComplex c = (BComplex)op.get();
    HtmlWriter out = op.getHtmlWriter();
    out.w("<table class='fieldSheet'>");
    for (Property p : c.getPropertiesArray())
    {
      if ((c.getFlags(p) & Flags.HIDDEN) != 0 || !(c.get(p) instanceof BSimple)) continue;
      String field = op.scope(p.getName() + ".value");
      out.w("<tr id='").w(op.scope(p.getName())).w("'><td>").safe(c.getDisplayName(p, op)).w("</td><td>")
        .w("<input type='text' name='").w(field).w("' id='").w(field).w("' value='").safe(c.get(p).toString()).w("'")
        .w(op.canWrite() && (c.getFlags(p) & Flags.READONLY) == 0 ? "" : " disabled").w("/></td></tr>");
    }
    out.w("</table>");
  }

  /** The complex with the posted values of its writable simple properties set. */
  public BObject save(HxOp op) throws Exception
  {
    BComplex c = (BComplex)op.get();
    for (Property p : c.getPropertiesArray())
    {
      String s = op.getUnsafeFormValue(p.getName() + ".value");
      BValue v = c.get(p);
      if (s == null || !op.canWrite() || (c.getFlags(p) & (Flags.READONLY | Flags.HIDDEN)) != 0 || !(v instanceof BSimple)) continue;
      c.set(p, (BValue)((BSimple)v).decodeFromString(s), op);
    }
    return c;
  }
}
