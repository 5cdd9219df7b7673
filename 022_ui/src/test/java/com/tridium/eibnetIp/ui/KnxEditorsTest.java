/*
 * Drives the KNX field editors the way the workbench does: it loads a value, changes the editor's
 * widgets as a user would, then checks what saving returns or rejects. Widgets are found by
 * walking each editor's pane tree by type, so a layout change in an editor breaks these lookups
 * before any assertion runs.
 */
package com.tridium.eibnetIp.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.eibnetIp.BGroupAddressFolder;
import com.tridium.eibnetIp.datatypes.BGroupAddress;
import com.tridium.eibnetIp.datatypes.BKnxTime;
import com.tridium.eibnetIp.enums.BKnxDataTypeEnum;
import com.tridium.eibnetIp.enums.BKnxDimensionEnum;
import com.tridium.eibnetIp.enums.BKnxWeekdayEnum;
import com.tridium.eibnetIp.ui.editors.BGroupAddressFE;
import com.tridium.eibnetIp.ui.editors.BGroupAddressFolderFE;
import com.tridium.eibnetIp.ui.editors.BKnxDimensionFE;
import com.tridium.eibnetIp.ui.editors.BKnxTimeFE;
import com.tridium.jetty.TestStation;
import com.tridium.workbench.fieldeditors.BFrozenEnumFE;

import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.list.BList;
import javax.baja.workbench.CannotSaveException;

import org.junit.jupiter.api.Test;

/** The field editors of the KNX values, as the host loads them and the user edits them. */
class KnxEditorsTest
{
  @Test
  void groupAddressEditorTakesOnlyValidText() throws Exception
  {
    BGroupAddressFE fe = new BGroupAddressFE();
    BGroupAddress ga = new BGroupAddress("1/0/1");
    fe.loadValue(ga);
    BTextField field = (BTextField)fe.get("content");
    assertEquals("1/0/1", field.getText());
    field.setText("");
    field.getController().type("2 x3 45");   // a space becomes a slash, a letter is refused
    assertEquals("2/3/45", field.getText());
    assertTrue(fe.isModified());
    // Saving updates the loaded group address in place rather than returning a new one.
    assertSame(ga, fe.saveValue());
    // For 2/3/45: (2<<11)|(3<<8)|45 = 0x1000 + 0x300 + 0x2D = 0x132d.
    assertEquals(0x132d, ga.toInteger());
    // A main group of 123 is out of range, so saving refuses it.
    field.setText("123/1");
    assertThrows(CannotSaveException.class, fe::saveValue);
  }

  @Test
  void folderEditorListsPrimaryThenSortedAddresses()
  {
    BGroupAddressFolder folder = new BGroupAddressFolder();
    folder.setPrimaryGroupAddress(new BGroupAddress("1/0/1"));
    folder.add("a", new BGroupAddress("3/0/0"));
    folder.add("b", new BGroupAddress("1/1/5"));
    BGroupAddressFolderFE fe = new BGroupAddressFolderFE();
    fe.loadValue(folder);
    // Reaches the address list through the grid, constrained, border and scroll panes, taking the
    // first child of each.
    BList list = fe.getChildren(javax.baja.ui.pane.BGridPane.class)[0].getChildren(javax.baja.ui.pane.BConstrainedPane.class)[0]
      .getChildren(javax.baja.ui.pane.BBorderPane.class)[0].getChildren(javax.baja.ui.pane.BScrollPane.class)[0].getChildren(BList.class)[0];
    // The primary address comes first. The others follow sorted by address, not by slot name or
    // insertion order, so 1/1/5 comes before 3/0/0.
    assertEquals(3, list.getItemCount());
    assertEquals("1/0/1", list.getItem(0).toString());
    assertEquals("1/1/5", list.getItem(1).toString());
    assertEquals("3/0/0", list.getItem(2).toString());
  }

  @Test
  void folderEditorOfTheShellListsTheAddressesByTheirText()
  {
    TestStation.shell("view eibnetIp:GroupAddressFolder");
    TestStation.shell("click add \"type 0 3/0/0\" ok");
    String out = TestStation.shell("click add \"type 0 1/1/5\" ok");
    // The folder's primary address, never set here, is listed first as 0/0/0, followed by the two
    // added addresses in sorted order.
    assertTrue(out.contains("list: 0/0/0 1/1/5 3/0/0"), out);
  }

  @Test
  void timeEditorSavesAChangeOfTheWeekdayAlone() throws Exception
  {
    BKnxTimeFE fe = new BKnxTimeFE();
    BKnxTime t = new BKnxTime(10, 30, 0, BKnxWeekdayEnum.monday);
    fe.loadValue(t);
    BFrozenEnumFE day = fe.getChildren(javax.baja.ui.pane.BGridPane.class)[0].getChildren(BFrozenEnumFE.class)[0];
    day.getDropDown().select(BKnxWeekdayEnum.FRIDAY);  // the user picks Friday
    assertTrue(fe.isModified());
    fe.saveValue();
    // Only the weekday changed, yet saving writes it into the loaded BKnxTime itself.
    assertEquals(BKnxWeekdayEnum.friday, t.getDayOfWeek());
  }

  @Test
  void dimensionEditorOffersTheDimensionsOfTheChosenSize() throws Exception
  {
    BKnxDimensionFE fe = new BKnxDimensionFE();
    fe.loadValue(BKnxDimensionEnum.dpt9001_temperature);
    BListDropDown dims = fe.getChildren(javax.baja.ui.pane.BGridPane.class)[0].getChildren(BListDropDown.class)[0];
    // The dimensions list starts on the loaded dimension, and saving without a change returns that
    // dimension.
    assertEquals("dpt9001_temperature", dims.getSelectedItem());
    assertEquals(BKnxDimensionEnum.dpt9001_temperature, fe.saveValue());
    BFrozenEnumFE size = fe.getChildren(javax.baja.ui.pane.BGridPane.class)[0].getChildren(BFrozenEnumFE.class)[0];
    size.getDropDown().select(BKnxDataTypeEnum.SIZE_1BIT);  // the user picks 1 bit
    assertEquals(15, dims.getList().getItemCount());         // unknown_1bit and DPT 1.001 to 1.014
    // Index 1 is the first entry after unknown_1bit.
    dims.select(1);
    assertEquals(BKnxDimensionEnum.dpt1001_switch, fe.saveValue());
  }
}
