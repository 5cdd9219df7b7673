/*
 * Renders an editor for a dynamic time range: a select listing every range type, a span with the
 * resolved start and end times plus a clock link, and two hidden inputs holding the fixed start
 * and end millis. Changing the select runs ChangeCommand, which shows or hides the span and link
 * in the browser and pushes the saved value into the enclosing workbench BDynamicTimeRangeFE. The
 * clock link runs RangeDialogCommand, which opens TimeRangeDialog and, on submit, builds a range
 * from its two absolute time sub-editors through saveContent. DialogChangeCommand keeps each
 * sub-editor read-only while its select says none, and save rebuilds the value from the submitted
 * form fields.
 */
package com.tridium.hx.fieldeditors;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.bql.util.BDynamicTimeRangeType;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;

import java.io.Writer;

import javax.baja.gx.BImage;
import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;

public class BHxDynamicTimeRangeFE
  extends BHxFieldEditor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxDynamicTimeRangeFE.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  /**
   * Protected constructor.
   */
  protected BHxDynamicTimeRangeFE()
  {
    // Each command is registered before any write, because write and the dialog embed their invoke
    // code; the fields assigned here are read by those methods.
    registerEvent(changeCommand = new ChangeCommand(this));
    registerEvent(rangeDialogCommand = new RangeDialogCommand(this));
    registerEvent(dialogChangeCommand = new DialogChangeCommand(this));
  }

////////////////////////////////////////////////////////////////
// BHxFieldEditor
////////////////////////////////////////////////////////////////

  public void write(HxOp op) throws Exception
  {
    Lexicon lex = Lexicon.make("bql", op);
    BDynamicTimeRange range = (BDynamicTimeRange) op.get();
    // The range type chooses the preselected option and whether the fixed-time span and clock link
    // start out visible.
    BDynamicTimeRangeType rangeType = range.getRangeType();

    HtmlWriter out = op.getHtmlWriter();
    // The same unscoped key "timeRangeEditor" is read back by save and ChangeCommand through
    // getFormValue, and by the onload poll registration below.
    String timeRangeEditorKey = op.scope("timeRangeEditor");
    out.w("<table cellspacing='0' cellpadding='0' width='100%' height='100%' valign='middle'><tr><td>");
    out.w("<select id='").w(timeRangeEditorKey).w("'");
    out.w(" name='").w(timeRangeEditorKey).w("'");
    if (!op.canWrite())
      out.w(" disabled='disabled'");
    out.w(" onchange='").w(changeCommand.getInvokeCode(op)).w("'");
    out.w(">");

    // The options come from the whole enum range, not from the current value; each option's value
    // is the enum tag, which BDynamicTimeRangeType.make parses back in save.
    BEnumRange enumrange = BDynamicTimeRangeType.timeRange.getRange();
    int[] ords = enumrange.getOrdinals();
    for (int i = 0; i < ords.length; i++)
    {
      out.w("<option");
      out.w(" value='").w(enumrange.getTag(ords[i])).w("'");
      if (ords[i] == rangeType.getOrdinal())
        out.w(" selected='selected'");
      out.w(">");
      out.safe(String.valueOf(enumrange.getDisplayTag(ords[i], op)));
      out.w("</option>");
    }
    out.w("</select>");

    // Only the timeRange type shows the fixed times; for any other type both the span and the
    // clock link get display: none, and ChangeCommand flips the same two styles without a
    // re-render.
    String display = rangeType.equals(BDynamicTimeRangeType.timeRange) ? "" : " display: none;";
    out.w("<span id='").w(op.scope("timeRangeStr")).w("' style='padding-left: 10px;").w(display).w("'>");

    // Both ends are resolved against the current time; an end that resolves to a null time is
    // written as "?".
    BAbsTime startTime = range.getStartTime(BAbsTime.now());
    BAbsTime stopTime = range.getEndTime(BAbsTime.now());

    if (startTime.isNull())
    {
      out.w("?");
    }
    else
    {
      out.safe(startTime.toString(op));
    }

    out.w(" ").safe(lex.getText("dynamicTimeRangeFE.to")).w(" ");

    if (stopTime.isNull())
    {
      out.safe("?");
    }
    else
    {
      out.safe(stopTime.toString(op));
    }
    
    out.w("</span>");

    out.w("<a style='margin-left: 10px;").w(display).w("' id='").w(op.scope("timeRangeIcon")).
      w("' href='javascript: ").w(rangeDialogCommand.getInvokeCode(op)).w("'>");
    HxUtil.makeImageJS(BImage.make(BIcon.std("clock.png")), "style='border: 0px;'", null, null, op);
    out.w("</a>");

    // The hidden inputs carry the fixed times as epoch millis; save parses them with
    // Long.parseLong, and RangeDialogCommand overwrites them after a dialog submit.
    out.w("<input type='hidden' value='").w(range.getFixedStartTime().getMillis()).
      w("' id='").w(op.scope("rangeStart")).w("' name='").w(op.scope("rangeStart")).w("'/>");
    out.w("<input type='hidden' value='").w(range.getFixedEndTime().getMillis()).
      w("' id='").w(op.scope("rangeStop")).w("' name='").w(op.scope("rangeStop")).w("'/>");

    out.w("</td></tr></table>");

    // The onload script registers both hidden inputs and the select with hx.addFormElementToPoll;
    // the commands below change these elements in the browser and end their scripts with
    // hx.poll().
    Writer onloadWriter = HxUtil.startOnloadWriter(op);
    try
    {
      out = op.getHtmlWriter();
      out.w("hx.addFormElementToPoll('" + op.scope("rangeStart") + "');");
      out.w("hx.addFormElementToPoll('" + op.scope("rangeStop") + "');");
      out.w("hx.addFormElementToPoll('" + op.scope("timeRangeEditor") + "');");
    }
    finally
    {
      HxUtil.finishOnloadWriter(onloadWriter, op);
    }
  }

  /**
   * Nothing is rewritten on update, so the page changes only through the scripts the commands
   * send.
   */
  public void update(HxOp op)
    throws Exception
  {
    // Intentionally empty;
  }

  public BObject save(HxOp op)
    throws Exception
  {
    // A select value of "timeRange" takes the fixed branch and reads both hidden millis; any other
    // tag, such as a relative range, yields a range of that type alone and the hidden inputs are
    // ignored.
    BDynamicTimeRangeType rangeType = BDynamicTimeRangeType.make(op.getFormValue("timeRangeEditor"));
    BDynamicTimeRange timeRange;
    if (rangeType.equals(BDynamicTimeRangeType.timeRange))
    {
      // An absent field becomes BAbsTime.NULL; a value that is not a number makes Long.parseLong
      // throw NumberFormatException.
      BAbsTime start = op.getFormValue("rangeStart") != null ? BAbsTime.make(Long.parseLong(op.getFormValue("rangeStart"))) : BAbsTime.NULL;
      BAbsTime stop = op.getFormValue("rangeStop") != null ? BAbsTime.make(Long.parseLong(op.getFormValue("rangeStop"))) : BAbsTime.NULL;
      timeRange = BDynamicTimeRange.make(start, stop);
    }
    else
    {
      timeRange = BDynamicTimeRange.make(rangeType);
    }
    return timeRange;
  }

////////////////////////////////////////////////////////////////
// Command
////////////////////////////////////////////////////////////////

  private class ChangeCommand
    extends Command
  {
    public ChangeCommand(BHxView view) { super(view); }

    public void handle(HxOp op)
      throws Exception
    {
      BDynamicTimeRangeType rangeType = BDynamicTimeRangeType.make(op.getFormValue("timeRangeEditor"));
      HtmlWriter out = op.getHtmlWriter();
      // Runs in the browser after the select changes, showing the fixed-time span and link only
      // for the timeRange type, as write does on first render.
      if (rangeType.equals(BDynamicTimeRangeType.timeRange))
      {
        out.w("document.getElementById('").w(op.scope("timeRangeStr")).w("').style.display='';");
        out.w("document.getElementById('").w(op.scope("timeRangeIcon")).w("').style.display='';");
      }
      else
      {
        out.w("document.getElementById('").w(op.scope("timeRangeStr")).w("').style.display='none';");
        out.w("document.getElementById('").w(op.scope("timeRangeIcon")).w("').style.display='none';");
      }
      // The saved range is loaded into the BDynamicTimeRangeFE found two bases up the op chain and
      // marked modified; any exception there is swallowed, so the script still ends with
      // hx.poll().
      try
      {
        BDynamicTimeRange range = (BDynamicTimeRange)BHxDynamicTimeRangeFE.this.save(op);
        BDynamicTimeRangeFE fieldEditor = (BDynamicTimeRangeFE)((OrdTarget)op.getBase().getBase()).get();
        fieldEditor.doLoadValue(range, op);
        fieldEditor.setModified();
      }
      catch (Exception e)
      {
      }
      out.w("hx.poll();");
    }
  }

  private class RangeDialogCommand
    extends Command
  {
    public RangeDialogCommand(BHxView view)
    {
      super(view);
      dlg = new TimeRangeDialog(this);
    }

    public void handle(HxOp op)
      throws Exception
    {
      // A read-only op does nothing. The first call, which is not a dialog submit, only opens the
      // dialog; the submit call then falls through to build the range.
      if (!op.canWrite())
        return;
      if (!dlg.isSubmit(op))
      {
        dlg.open(op);
        return;
      }

      BDynamicTimeRange range = null;
      try
      {
        // An IllegalArgumentException from saveContent is reported through op.sendError and leaves
        // range null, so no script is written for that submit.
        range = (BDynamicTimeRange)BHxDynamicTimeRangeFE.this.saveContent(op);
      }
      catch (IllegalArgumentException iae)
      {
        op.sendError(iae);
      }

      if (range != null)
      {
        HtmlWriter out = op.getHtmlWriter();
        // Updating the hidden inputs lets a later save see the times chosen in the dialog.
        out.w("document.getElementById('").w(op.scope("rangeStart")).w("').value=").w(range.getFixedStartTime().getMillis()).w(";");
        out.w("document.getElementById('").w(op.scope("rangeStop")).w("').value=").w(range.getFixedEndTime().getMillis()).w(";");

        // Builds the same "start to stop" text that write shows, but appends the BAbsTime values
        // directly instead of formatting them with the op; the text is escaped as a JS string
        // literal before it is set as innerHTML.
        StringBuffer buf = new StringBuffer();
        BAbsTime startTime = range.getStartTime(BAbsTime.now());
        BAbsTime stopTime = range.getEndTime(BAbsTime.now());

        if (startTime.isNull())
        {
          buf.append("?");
        }
        else
        {
          buf.append(range.getStartTime(BAbsTime.now()));
        }

        buf.append(" ").append(Lexicon.make("bql", op).getText("dynamicTimeRangeFE.to")).append(" ");

        if (stopTime.isNull())
        {
          buf.append("?");
        }
        else
        {
          buf.append(stopTime);
        }

        out.w("document.getElementById('").w(op.scope("timeRangeStr")).w("').innerHTML='").w(HxUtil.escapeJsStringLiteral(buf.toString())).w("';");
        try
        {
          BDynamicTimeRangeFE fieldEditor = (BDynamicTimeRangeFE)((OrdTarget)op.getBase().getBase()).get();
          fieldEditor.doLoadValue(range, op);
          fieldEditor.setModified();
        }
        catch (Exception e)
        {
        }
        out.w("hx.poll();");
      }
    }

    Dialog dlg;
  }

  /**
   * Each end stays BAbsTime.NULL when its select submits "null"; otherwise the BHxAbsTimeFE scoped
   * under "startRange" or "endRange" saves it. These are the same names writeContent uses, so both
   * read the same sub-editor fields.
   */
  protected BValue saveContent(HxOp op)
    throws Exception
  {
    BAbsTime start = BAbsTime.NULL;
    BAbsTime end = BAbsTime.NULL;

    if (!"null".equals(op.getFormValue("startTimeNull")))
    {
      HxOp startOp = op.make("startRange", new OrdTarget(op, start));
      start = (BAbsTime) BHxAbsTimeFE.INSTANCE.fwSave(startOp);
    }

    if (!"null".equals(op.getFormValue("endTimeNull")))
    {
      HxOp endOp = op.make("endRange", new OrdTarget(op, end));
      end = (BAbsTime) BHxAbsTimeFE.INSTANCE.fwSave(endOp);
    }

    BDynamicTimeRange range = BDynamicTimeRange.make(start, end);
    return range;
  }

////////////////////////////////////////////////////////////////
// Dialog
////////////////////////////////////////////////////////////////

  public class TimeRangeDialog
    extends Dialog
  {
    public TimeRangeDialog(Command command)
    {
      super(LexiconText.make("bql", "dynamicTimeRangeFE.editTimeRange"), command);
    }

    protected void writeContent(HxOp op)
      throws Exception
    {
      Lexicon lex = Lexicon.make("bql", op);
      HtmlWriter out = op.getHtmlWriter();
      BDynamicTimeRange range = (BDynamicTimeRange) op.get();

      out.w("<table>");
      // A null fixed start prefills the sub-editor with the current clock time but marks it
      // read-only and preselects "none", so saveContent still yields a null start unless the user
      // picks fixed.
      BAbsTime start = range.getFixedStartTime().isNull() ? Clock.time() : range.getFixedStartTime();
      HxOp startOp = op.make("startRange", new OrdTarget(op, start));
      out.w("<tr>");
      out.w("<td>").safe(lex.getText("dynamicTimeRangeFE.startTime")).w("</td>");
      out.w("<td>");
      out.w("<select");
      out.w(" onChange='").w(dialogChangeCommand.getInvokeCode(op)).w("'");
      out.w(" id='").w(op.scope("startTimeNull")).w("'");
      if (!op.canWrite())
        out.w(" disabled='disabled'");
      out.w(" name='").w(op.scope("startTimeNull")).w("'>");
      // The read-only flag on the sub-op follows whether the fixed start is null, matching the
      // preselected option.
      startOp.setReadonly(range.getFixedStartTime().isNull());
      if (range.getFixedStartTime().isNull())
      {
        out.w("<option value='null' selected='selected'>").safe(lex.getText("dynamicTimeRangeFE.none")).w("</option>");
        out.w("<option>").safe(lex.getText("dynamicTimeRangeFE.fixed")).w("</option>");
      }
      else
      {
        out.w("<option value='null'>").safe(lex.getText("dynamicTimeRangeFE.none")).w("</option>");
        out.w("<option selected='selected'>").safe(lex.getText("dynamicTimeRangeFE.fixed")).w("</option>");
      }
      out.w("</select></td>");
      out.w("<td>");
      BHxAbsTimeFE.INSTANCE.write(startOp);
      out.w("</td>");
      out.w("</tr>");

      // The end row repeats the start row's rules: a null fixed end shows the current clock time,
      // read-only, with "none" preselected.
      BAbsTime end = range.getFixedEndTime().isNull() ? Clock.time() : range.getFixedEndTime();
      HxOp endOp = op.make("endRange", new OrdTarget(op, end));
      out.w("<tr>");
      out.w("<td>").safe(lex.getText("dynamicTimeRangeFE.endTime")).w("</td>");
      out.w("<td>");
      out.w("<select");
      out.w(" onChange='").w(dialogChangeCommand.getInvokeCode(op)).w("'");
      out.w(" id='").w(op.scope("endTimeNull")).w("'");
      if (!op.canWrite())
        out.w(" disabled='disabled'");
      out.w(" name='").w(op.scope("endTimeNull")).w("'>");
      endOp.setReadonly(range.getFixedEndTime().isNull());
      if (range.getFixedEndTime().isNull())
      {
        out.w("<option value='null' selected='selected'>").safe(lex.getText("dynamicTimeRangeFE.none")).w("</option>");
        out.w("<option>").safe(lex.getText("dynamicTimeRangeFE.fixed")).w("</option>");
      }
      else
      {
        out.w("<option value='null'>").safe(lex.getText("dynamicTimeRangeFE.none")).w("</option>");
        out.w("<option selected='selected'>").safe(lex.getText("dynamicTimeRangeFE.fixed")).w("</option>");
      }
      out.w("</select></td>");
      out.w("<td>");
      BHxAbsTimeFE.INSTANCE.write(endOp);
      out.w("</td>");
      out.w("</tr>");
      out.w("</table>");
    }
  }

  private class DialogChangeCommand
    extends Command
  {
    public DialogChangeCommand(BHxView view)
    {
      super(view);
    }

    @Override
    public void handle(HxOp op)
      throws Exception
    {
      // Each select change updates both sub-editors, making an end read-only exactly when its
      // select holds "null"; the op value passed is the current clock time, not the range's stored
      // time.
      HxOp startOp = op.make("startRange", new OrdTarget(op, Clock.time()));
      startOp.setReadonly("null".equals(op.getFormValue("startTimeNull")));
      BHxAbsTimeFE.INSTANCE.update(startOp);
      HxOp endOp = op.make("endRange", new OrdTarget(op, Clock.time()));
      endOp.setReadonly("null".equals(op.getFormValue("endTimeNull")));
      BHxAbsTimeFE.INSTANCE.update(endOp);
    }
  }

  /**
   * Set once in the constructor and shared by write, the dialog and the commands' invoke code.
   */
  ChangeCommand changeCommand;
  RangeDialogCommand rangeDialogCommand;
  DialogChangeCommand dialogChangeCommand;

  /**
   * Singleton instance.
   */
  public static final BHxDynamicTimeRangeFE INSTANCE = new BHxDynamicTimeRangeFE();
}
