/*
 * Edits a KNX time value as a time-of-day editor beside a weekday enum editor in a two-column
 * grid. Loading pushes the value's time and weekday into the two sub-editors and caches the
 * weekday in dow. A change to the weekday runs doWeekdayChanged, which refreshes dow from the
 * weekday editor before marking this editor modified. A change to the time marks it modified
 * directly. Saving reads the time from its editor but takes the weekday from dow, so the weekday
 * only reaches the saved value through that cache.
 */
package com.tridium.eibnetIp.ui.editors;

import com.tridium.eibnetIp.datatypes.BKnxTime;
import com.tridium.eibnetIp.enums.BKnxWeekdayEnum;
import com.tridium.workbench.fieldeditors.BFrozenEnumFE;
import com.tridium.workbench.fieldeditors.BTimeFE;

import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BKnxTimeFE
  extends BWbFieldEditor 
  {

  //region Action "weekdayChanged"

  /**
   * Slot for the <code>weekdayChanged</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BKnxTimeFE#weekdayChanged
   */
  public static final Action weekdayChanged = newAction(0, null);

  /**
   * Invoke the <code>weekdayChanged</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BKnxTimeFE#weekdayChanged
   */
  public void weekdayChanged() { invoke(weekdayChanged, null, null); }

  //endregion Action "weekdayChanged"

  //region Type

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BKnxTimeFE.class);

  //endregion Type

  static BFacets timeFacets = BFacets.make("showDate",BBoolean.FALSE,"showTimeZone",BBoolean.FALSE,"showTime",BBoolean.TRUE);

  public BKnxTimeFE() {
    pane.add("time",timeFE);
    pane.add("day",dowFE);
    // Time edits mark the editor modified at once, while weekday edits go through weekdayChanged
    // so that dow is refreshed first.
    linkTo("h0",timeFE,BFrozenEnumFE.pluginModified, setModified);
    linkTo("h1",timeFE,BFrozenEnumFE.actionPerformed,actionPerformed);

    linkTo("d0",dowFE, BFrozenEnumFE.pluginModified,weekdayChanged);
    linkTo("d1",dowFE, BFrozenEnumFE.actionPerformed,actionPerformed);
    setContent(pane);
  }

  protected void doSetReadonly(boolean b) {
	timeFE.setReadonly(b);
	dowFE.setReadonly(b);
  }

  protected void doLoadValue(BObject value,
                             Context cx) {

    // A runtime failure, such as a value that is not a BKnxTime, is printed and swallowed. Part of
    // the load may already have been applied, for example the time but not the weekday.
    try {
      BKnxTime data = (BKnxTime)value;
      System.out.println("doLoadValue - " + data);
      timeFE.loadValue(data.getTime());
      dowFE.loadValue(data.getDayOfWeek());
      // Saving reads this cached weekday, not the weekday editor.
      dow = data.getDayOfWeek();
    } catch(RuntimeException e) {
          e.printStackTrace();
    }
  }


  public void doWeekdayChanged() {
    try {
      // If the weekday editor cannot produce a value, dow keeps its previous weekday and the
      // editor is not marked modified.
      dow = (BKnxWeekdayEnum)dowFE.saveValue();
      setModified();
    } catch(CannotSaveException e) {
        e.printStackTrace();
    } catch(Exception e) {
        e.printStackTrace();
    }
  }
 
 
  protected BObject doSaveValue(BObject v,
                                Context c) 
    throws CannotSaveException, Exception {
    try {
      // The object returned by the base save is updated in place with the cached weekday and the
      // edited time. Any exception is printed and then passed on to the caller.
      BKnxTime oldTime = (BKnxTime)super.doSaveValue(v,c);
      BTime bTime = (BTime)timeFE.saveValue();
      // The cached dow is applied rather than the weekday editor's current value.
      oldTime.setDayOfWeek(dow);
      oldTime.setTime(bTime);
      return oldTime;
    } catch(CannotSaveException e) {
        e.printStackTrace();
	throw e;
    } catch(Exception e) {
        e.printStackTrace();
	throw e;
    }
  }
 
  

  static UiLexicon lexicon = new UiLexicon(BKnxTimeFE.class);
  BGridPane pane = new BGridPane(2);
  BFrozenEnumFE dowFE = new BFrozenEnumFE();
  BTimeFE timeFE = new BTimeFE();
  /**
   * Until the first successful load or weekday change, saves write noDay.
   */
  BKnxWeekdayEnum dow = BKnxWeekdayEnum.noDay;
}
