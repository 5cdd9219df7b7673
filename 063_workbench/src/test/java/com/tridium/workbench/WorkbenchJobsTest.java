/*
 * Exercises the workbench views and editors on a running station: the category sheet on a real and
 * on a virtual component, the category manager's numbering of new categories, the integer and
 * double cell editors, a double editor opened through the shell, the hue bar and the facets key
 * editor. Setup copies the facet keys defaults into the home directory and finds the
 * CategoryService, booting the test station if the lookup fails. Several tests add children under
 * /Folder with fixed names, and the category tests share the service's categories and ord map.
 */
package com.tridium.workbench;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;
import com.tridium.workbench.category.BCategoryManager;
import com.tridium.workbench.category.BCategorySheet;
import com.tridium.workbench.celleditors.BDoubleCE;
import com.tridium.workbench.celleditors.BIntegerCE;
import com.tridium.workbench.colorchooser.BHueBar;
import com.tridium.workbench.colorchooser.ColorModel;
import com.tridium.workbench.fieldeditors.facets.BFacetsKeyCE;

import java.io.File;

import javax.baja.category.BCategoryMask;
import javax.baja.control.BNumericPoint;
import javax.baja.category.BCategoryService;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.BFolder;
import javax.baja.virtual.BVirtualComponent;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.mgr.MgrEdit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The workbench views and editors of 063 on the station of station/station.txt. */
class WorkbenchJobsTest
{
  static BCategoryService service;

  @BeforeAll
  static void boot() throws Exception
  {
    // The defaults file is copied from the working directory into Sys.getNiagaraHome(), replacing
    // any existing copy; the facets key editor test expects its keys.
    File keys = new File(Sys.getNiagaraHome(), "defaults/workbench/facetKeys.properties");
    keys.getParentFile().mkdirs();
    java.nio.file.Files.copy(new File("defaults/workbench/facetKeys.properties").toPath(), keys.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    // When resolving the service against the current station throws, the test station is booted
    // and the same lookup is repeated.
    try { service = (BCategoryService)BOrd.make("slot:/Services/CategoryService").get(Sys.getStation()); }
    catch (RuntimeException e) { TestStation.get(); service = (BCategoryService)BOrd.make("slot:/Services/CategoryService").get(Sys.getStation()); }
  }

  static BCategorySheet sheetOn(BComponent c)
  {
    // Finds the "workbench:CategorySheet" agent by id and creates the sheet; loadValue binds it to
    // the component before any command runs.
    BCategorySheet sheet = (BCategorySheet)c.getAgents(null).get(c.getAgents(null).indexOf("workbench:CategorySheet")).getInstance();
    sheet.loadValue(c, null);
    return sheet;
  }

  @Test
  void categorySheetSetsAndInheritsTheMask() throws Exception
  {
    BComponent folder = (BComponent)BOrd.make("slot:/Folder").get(Sys.getStation());
    BComponent c = new BFolder();
    folder.add("catTest", c);
    // The parent's mask is set to category 2, so the new child starts out inheriting it, and its
    // sheet shows "Inherit [x]".
    folder.setCategoryMask(BCategoryMask.make(new int[] { 2 }), null);

    BCategorySheet sheet = sheetOn(c);
    assertTrue(sheet.dump().contains("Inherit [x]"));
    assertTrue(sheet.dump().contains("Lighting"));
    // Turning Inherit off and selecting all saves an explicit mask of "1,2", which means the
    // service holds categories 1 and 2.
    sheet.invokeCommand("Inherit");
    sheet.invokeCommand("Select All");
    sheet.invokeCommand("Save");
    assertEquals("1,2", c.getCategoryMask().encodeToString());

    sheet.invokeCommand("Deselect All");
    // An explicit, empty selection cannot be saved and throws CannotSaveException.
    assertThrows(CannotSaveException.class, sheet::saveValue);

    // Switching back to Inherit clears the child's own mask, and the applied mask comes from the
    // parent as "2".
    sheet.invokeCommand("Inherit");
    sheet.saveValue();
    assertTrue(c.getCategoryMask().isNull());
    assertEquals("2", c.getAppliedCategoryMask().encodeToString());
  }

  @Test
  void categorySheetOnVirtualWritesTheOrdMap() throws Exception
  {
    BComponent folder = (BComponent)BOrd.make("slot:/Folder").get(Sys.getStation());
    // For a virtual component, the sheet stores the selection in the service's ord map under the
    // component's ord ("history:/demo/log=1,2") and leaves the component's own mask null.
    BVirtualComponent v = new BVirtualComponent(BOrd.make("history:/demo/log"));
    folder.add("virtTest", v);
    BCategorySheet sheet = sheetOn(v);
    sheet.invokeCommand("Inherit");
    sheet.invokeCommand("Select All");
    sheet.saveValue();
    assertEquals("history:/demo/log=1,2", service.getOrdMap().encodeToString());
    assertTrue(v.getCategoryMask().isNull());
  }

  @Test
  void newCategoriesAreNumberedAfterTheHighest() throws Exception
  {
    BCategoryManager mgr = (BCategoryManager)Sys.getType("workbench:CategoryManager").getInstance();
    mgr.loadValue(service, null);
    // BDialog.answer queues the reply to the next prompt. Asking for 2 gives two rows, named and
    // indexed after the highest existing index, which these values take to be 2: Category3 and
    // index 4.
    BDialog.answer("2");
    MgrEdit edit = mgr.getController().promptForNew(null);
    assertEquals("Category3", edit.getRow(0).getName());
    assertEquals(4, edit.getRow(1).getTarget().getInt(edit.getRow(1).getTarget().getProperty("index")));
    // A cancelled prompt makes promptForNew return null.
    BDialog.answer("cancel");
    assertNull(mgr.getController().promptForNew(null));
  }

  @Test
  void numberCellEditorsKeepTheOldValueOutOfRange() throws Exception
  {
    BIntegerCE ice = new BIntegerCE();
    // The facets limit the value to 0 through 10. An out-of-range "11" and the text "min" both
    // keep the old 5, unparseable "abc" throws, and an in-range "7" is accepted.
    ice.loadValue(BInteger.make(5), new BasicContext(null, BFacets.make("min", BInteger.make(0), "max", BInteger.make(10))));
    ice.getTextField().setText("11");
    assertEquals(BInteger.make(5), ice.saveValue());
    ice.getTextField().setText("abc");
    assertThrows(CannotSaveException.class, ice::saveValue);
    ice.getTextField().setText("min");
    assertEquals(BInteger.make(5), ice.saveValue());
    ice.getTextField().setText("7");
    assertEquals(BInteger.make(7), ice.saveValue());

    BDoubleCE dce = new BDoubleCE();
    dce.loadValue(BDouble.make(1), null);
    // The double editor accepts grouping commas ("1,234.5" gives 1234.5) and "-inf", but rejects
    // "1.2.3".
    dce.getTextField().setText("1,234.5");
    assertEquals(1234.5, ((BDouble)dce.saveValue()).getDouble());
    dce.getTextField().setText("-inf");
    assertEquals(Double.NEGATIVE_INFINITY, ((BDouble)dce.saveValue()).getDouble());
    dce.getTextField().setText("1.2.3");
    assertThrows(CannotSaveException.class, dce::saveValue);
  }

  @Test
  void doubleEditorOpenedByTheShellRefusesAValuePastThePointsMax() throws Exception
  {
    BComponent folder = (BComponent)BOrd.make("slot:/Folder").get(Sys.getStation());
    folder.add("maxTest", new BNumericPoint());
    // Sets the point's max facet to 40, then opens a DoubleCE on out.value through the shell.
    // Typing 45 into field 0 and applying leaves the value at "0.0"; typing 35 is accepted and
    // read back as "35.0".
    TestStation.shell("set /Folder/maxTest facets max=baja:Double=40.0");
    TestStation.shell("view /Folder/maxTest/out/value workbench:DoubleCE");
    TestStation.shell("type 0 45");
    assertEquals("0.0", TestStation.shell("apply"));
    TestStation.shell("type 0 35");
    TestStation.shell("apply");
    assertEquals("35.0", TestStation.shell("get /Folder/maxTest/out value"));
  }

  @Test
  void hueBarDragSetsTheHue()
  {
    ColorModel model = new ColorModel();
    BHueBar bar = new BHueBar(model);
    // The preferred size is computed first, so the bar's geometry is in place before the mouse
    // events map a y position to a hue.
    bar.computePreferredSize();
    // A drag at y 75 is 71 px down the image, so the hue is 1 - 71/291, about 0.756.
    bar.mouseDragged(new BMouseEvent(0, bar, 0, 5, 75, 1, false));
    // the bar's image (and arrow) runs from y = 4, 291 px high
    assertEquals(1 - 71f / 291, model.getHue(), 1e-6);
    // A press at y 400 is below the image, which ends at y 295, so the hue clamps to 0.
    bar.mousePressed(new BMouseEvent(0, bar, 0, 5, 400, 1, false));
    assertEquals(0f, model.getHue());
  }

  @Test
  void facetsKeyEditorOffersTheKeysOfTheDefaultsFile() throws Exception
  {
    // Loading the same value twice must still offer the defaults file keys, with "falseText"
    // first. Selecting item 4 ("min") marks the editor modified, and saveValue returns that key.
    BFacetsKeyCE ce = new BFacetsKeyCE();
    ce.loadValue(BString.make("units"));
    ce.loadValue(BString.make("units"));
    assertEquals("falseText", ce.getTextDropDown().getList().getItem(0));
    ce.getTextDropDown().select(4);
    assertTrue(ce.isModified());
    assertEquals(BString.make("min"), ce.saveValue());
  }
}
