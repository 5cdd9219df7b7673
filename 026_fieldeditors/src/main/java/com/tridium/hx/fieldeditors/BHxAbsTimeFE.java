/*
 * Edits a BAbsTime as a text input holding its string encoding. update toggles the input's
 * disabled state from script, and save decodes the posted text back. write, update and save all
 * use the scoped field name "time".
 */
package com.tridium.hx.fieldeditors;

import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Edits an absolute time as a text field holding its encoding.
 */
public class BHxAbsTimeFE
  extends BHxFieldEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxAbsTimeFE.class);

  protected BHxAbsTimeFE() {}

  @Override
  public void write(HxOp op) throws Exception
  {
    BAbsTime time = (BAbsTime)op.get();
    HtmlWriter out = op.getHtmlWriter();
    out.w("<input type='text' size='30' id='").w(op.scope("time")).w("' name='").w(op.scope("time")).w("'");
    // The encoding goes through safe so that quotes in it cannot end the attribute.
    out.w(" value='").safe(time.encodeToString()).w("'");
    if (!op.canWrite())
      out.w(" disabled='disabled'");
    out.w("/>");
  }

  /** Enables or disables the field as the op allows writing. */
  @Override
  public void update(HxOp op) throws Exception
  {
    op.getHtmlWriter().w("document.getElementById('").w(op.scope("time")).w("').disabled=").w(!op.canWrite()).w(";");
  }

  @Override
  public BObject save(HxOp op) throws Exception
  {
    String s = op.getFormValue("time");
    // With no posted field the current value is kept. Otherwise the trimmed text is decoded, and a
    // decoding failure becomes an IllegalArgumentException with the same message.
    if (s == null)
      return op.get();
    try
    {
      return BAbsTime.NULL.decodeFromString(s.trim());
    }
    catch (java.io.IOException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public static final BHxAbsTimeFE INSTANCE = new BHxAbsTimeFE();
}
