/*
 * Edits a KNX dimension together with its data type, using a data type enum editor and a drop-down
 * list side by side in a grid. Loading caches the value's enum range, ordinals and data type. It
 * then fills the drop-down only with ordinals the data type accepts, recording in dimensionMap
 * which ordinal each drop-down index stands for. Changing the data type rebuilds the list from the
 * cached range, so a load must come first. Saving maps the selected index back to an ordinal.
 */
package com.tridium.eibnetIp.ui.editors;

import com.tridium.eibnetIp.enums.BKnxDataTypeEnum;
import com.tridium.eibnetIp.enums.BKnxDimensionEnum;
import com.tridium.workbench.fieldeditors.BFrozenEnumFE;

import javax.baja.nre.util.IntHashMap;
import javax.baja.sys.Action;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BKnxDimensionFE edits a BKnxDimensionEnum together with its KNX data type;
 * only the dimensions valid for the selected data type are offered.
 */
public class BKnxDimensionFE extends BWbFieldEditor
{

  //region Action "dataTypeModified"

  /**
   * Slot for the <code>dataTypeModified</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BKnxDimensionFE#dataTypeModified
   */
  public static final Action dataTypeModified = newAction(0, null);

  /**
   * Invoke the <code>dataTypeModified</code> action.
   * @see com.tridium.eibnetIp.ui.editors.BKnxDimensionFE#dataTypeModified
   */
  public void dataTypeModified() { invoke(dataTypeModified, null, null); }

  //endregion Action "dataTypeModified"

  //region Type

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BKnxDimensionFE.class);

  //endregion Type

  public BKnxDimensionFE()
  {

    // The data type editor goes in the first column of the two-column grid and the dimension
    // drop-down in the second.
    pane.add("type",dataTypeFE);
    pane.add("dim", dimension);

    // One pluginModified event from the data type editor both rebuilds the dimension list and
    // marks this editor modified.
    linkTo("d0", dataTypeFE, BFrozenEnumFE.pluginModified, dataTypeModified);
    linkTo("d1", dataTypeFE, BFrozenEnumFE.pluginModified, setModified);
    linkTo("d2", dataTypeFE, BFrozenEnumFE.actionPerformed, actionPerformed);

    linkTo("lk0", dimension, BListDropDown.valueModified, setModified);
    linkTo("lk1", dimension, BListDropDown.actionPerformed, actionPerformed);

    setContent(pane);
  }

  /**
   * Read-only mode disables the drop-down and forwards the flag to the nested data type editor.
   */
  protected void doSetReadonly(boolean b)
  {
    System.out.println("doSetReadonly():" + b);
    dimension.setEnabled(!b);
    dataTypeFE.setReadonly(b);
  }

  protected void doLoadValue(BObject arg, Context context)
  {
    // These cached fields are reused by doDataTypeModified, which needs range and ordinals set
    // before it can rebuild the list.
    val = (BKnxDimensionEnum)arg;
    range = val.getRange();
    ordinals = range.getOrdinals();
    dataType = val.getDataType();

    dataTypeFE.loadValue(dataType);

    // count tracks the drop-down position of each accepted ordinal. For example, with ordinals
    // {0,1,2,3}, a data type accepting only 1 and 3, and a current ordinal of 3, the map becomes
    // {0→1, 1→3} and sel is 1.
    int sel = 0, count = 0;
    dimension.getList().removeAllItems();
    dimensionMap.clear();

    int indexInDropDown = 0;
    for (int i = 0; i < ordinals.length; ++i) {
      if (dataType.isDimensionOrdinalValid(ordinals[i])) {
        dimensionMap.put(indexInDropDown++, BInteger.make(ordinals[i]));
        String displayTag = range.getDisplayTag(ordinals[i], null);
        dimension.getList().addItem(displayTag);
        if (ordinals[i] == val.getOrdinal())
          sel = count;
        count++;
      }
    }
    // If the current ordinal is not accepted by the data type, sel stays 0 and the first offered
    // dimension is shown.
    dimension.setSelectedIndex(sel);
  }

  // doSaveValue creates a new BKnxDimensionEnum value.
  // It does not alter the original "val" value.
  protected BObject doSaveValue(BObject v,
                                Context cx)
    throws CannotSaveException, Exception
  {
    // The drop-down index is turned back into an enum ordinal through dimensionMap, so the map and
    // the list items must be rebuilt together. The returned value is made from that ordinal alone.
    int sel = dimension.getSelectedIndex();
    BInteger dimOrdinal = (BInteger)dimensionMap.get(sel);
    return BKnxDimensionEnum.make(dimOrdinal.getInt());
  }



  //////////////////////////////////////////////////////////////////////////
  //  Data type Actions
  /////////////////////////////////////////////////////////////////////////
  public void doDataTypeModified()
  {
    System.out.println("doDataTypeModified");
    try {
      // If the data type editor cannot produce a value, the dimension list is left as it was.
      dataType = (BKnxDataTypeEnum)dataTypeFE.saveValue();
    } catch(Exception e) {
      return;
    }

    dimension.getList().removeAllItems();
    dimensionMap.clear();

    int indexInDropDown = 0;
    for (int i = 0; i < ordinals.length; ++i) {
      if (dataType.isDimensionOrdinalValid(ordinals[i])) {
        dimensionMap.put(indexInDropDown++, BInteger.make(ordinals[i]));
        String displayTag = range.getDisplayTag(ordinals[i], null);
        dimension.getList().addItem(displayTag);
      }
    }
    // Any previous choice is dropped, and the first dimension valid for the new type is selected.
    dimension.setSelectedIndex(0);
  }

  //////////////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////////////

  static UiLexicon lexicon = new
    UiLexicon(BKnxDimensionFE.class);

  BGridPane pane = new BGridPane(2);


  BFrozenEnumFE dataTypeFE = new BFrozenEnumFE();
  private BListDropDown dimension = new BListDropDown();

  private BKnxDimensionEnum val;
  private BEnumRange range;
  private int[] ordinals;
  private BKnxDataTypeEnum dataType;
  /**
   * The map keys are drop-down indexes and its values are BInteger ordinals from the cached range.
   */
  private IntHashMap dimensionMap = new IntHashMap();

}
