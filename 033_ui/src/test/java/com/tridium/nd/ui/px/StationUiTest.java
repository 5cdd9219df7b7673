/*
 * Tests the workbench side of the station driver on the shared booted test station. The station
 * manager's dump must list the remote row and the components its table subscribes. The virtual px
 * view must rewrite ords in a widget tree. Reloading or viewing a virtual component must import px
 * files and their media into per-station folders. The tests share one station and file space: the
 * px folders are deleted after all tests, but the gateways added under remote stay.
 */
package com.tridium.nd.ui.px;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import com.tridium.nd.virtual.BNiagaraVirtualNetworkExt;
import java.nio.charset.StandardCharsets;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.sys.BAbsTime;
import com.tridium.nd.ui.BNiagaraStationManager;
import com.tridium.nd.util.BSimpleMap;
import com.tridium.nv.BNiagaraVirtualComponent;
import com.tridium.nv.BNiagaraVirtualGateway;
import com.tridium.jetty.TestStation;
import com.tridium.sys.Boot;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BWidget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The workbench side of the remote-station driver on the booted station. */
class StationUiTest
{
  static final String NET = "/Drivers/NiagaraNetwork";

  @BeforeAll
  static void boot() throws Exception
  {
    TestStation.get();
  }

  @AfterAll
  static void removeFiles() throws Exception
  {
    // Deletes the source px folder and the two import folders that the reload and view tests fill.
    for (String d : new String[] { "^px", "^virtualPx", "^virtualPxMedia" }) BFileSystem.INSTANCE.delete(new FilePath(d));
  }

  /**
   * Resolves a slot path against the running station. The cast fails if that slot does not hold a
   * component.
   */
  static BComponent c(String path) { return (BComponent)BOrd.make("slot:" + path).get(Sys.getStation()); }

  @Test
  void stationManagerTableHearsTheConnections() throws Exception
  {
    // The manager is made through its registered type name, so the type the registry maps to
    // niagaraDriver:NiagaraStationManager is the one exercised.
    BNiagaraStationManager m = (BNiagaraStationManager)Sys.getType("niagaraDriver:NiagaraStationManager").getInstance();
    m.loadValue(c(NET), null);
    // dump shows each row and, through describe, each subscribed component's slot path in sorted
    // order.
    String shown = m.dump();
    assertTrue(shown.contains("row: name=remote"), shown);
    assertTrue(shown.contains("subscribed: " + NET + "/remote/serverConnection"), shown);
    assertTrue(shown.contains("subscribed: /Services/FoxService/serverConnections"), shown);
  }

  @Test
  void virtualPxViewRewritesSlotOrds() throws Exception
  {
    BNiagaraStation remote = (BNiagaraStation)c(NET + "/remote");
    BNiagaraVirtualGateway gw = new BNiagaraVirtualGateway();
    if (remote.get("virtual") == null) remote.add("virtual", gw);
    // Re-reads the slot so gw is the gateway actually held under remote, even if an earlier run
    // already added "virtual" and the fresh one was never added.
    gw = (BNiagaraVirtualGateway)remote.get("virtual");
    BNiagaraVirtualComponent folder = new BNiagaraVirtualComponent();
    gw.add("Folder", folder);
    BNiagaraVirtualPxView view = new BNiagaraVirtualPxView();
    folder.add("view", view);

    BWidget root = new BWidget();
    BWidget label = new BWidget();
    root.add("label", label);
    label.add("point", BOrd.make("station:|slot:/Folder/setpoint"));
    label.add("relative", BOrd.make("slot:child"));
    label.add("link", BOrd.make("http://example.org/"));
    // process is called directly on a hand-built tree with the default map, so no px file is
    // loaded here.
    view.process(BSimpleMap.DEFAULT, root, folder, null);

    // Worked example: station:|slot:/Folder/setpoint becomes the gateway's session-relative ord
    // followed by |virtual:/Folder/setpoint. The relative slot:child keeps its body under the
    // virtual scheme, and the http ord is left unchanged.
    assertEquals(gw.getAbsoluteOrd().relativizeToSession() + "|virtual:/Folder/setpoint", label.get("point").toString());
    assertEquals("virtual:child", label.get("relative").toString());
    assertEquals("http://example.org/", label.get("link").toString());
  }

  @Test
  void reloadImportsTheRemotePxFileAndItsMedia() throws Exception
  {
    BNiagaraNetwork net = (BNiagaraNetwork)c(NET);
    // The network's policy to import px files on demand is switched on before the view is
    // reloaded.
    net.getVirtualPolicies().setBoolean(BNiagaraVirtualNetworkExt.importVirtualPxFilesOnDemand, true);
    BFileSystem.INSTANCE.makeDir(new FilePath("^px"));
    // The source px holds a label with a station slot ord and a file ord for its image, so both
    // the document and its media are expected to be imported.
    BFileSystem.INSTANCE.makeFile(new FilePath("^px/home.px"), null).write(("<px><content><bajaui:Label name=\"label\""
      + " point=\"station:|slot:/Folder/setpoint\" image=\"file:^px/logo.png\"/></content></px>").getBytes(StandardCharsets.UTF_8));
    BFileSystem.INSTANCE.makeFile(new FilePath("^px/logo.png"), null).write(new byte[] { 1, 2, 3 });

    BNiagaraStation remote = (BNiagaraStation)c(NET + "/remote");
    BNiagaraVirtualGateway gw = new BNiagaraVirtualGateway();
    // Uses its own gateway name, apart from "virtual" and "nestedPx", so the tests do not share
    // virtual components.
    remote.add("virtualPx", gw);
    BNiagaraVirtualComponent folder = new BNiagaraVirtualComponent();
    gw.add("Folder", folder);
    BNiagaraVirtualPxView view = new BNiagaraVirtualPxView();
    folder.add("view", view);
    view.setPxFile(BOrd.make("file:^px/home.px"));
    view.reload();

    // The imported document lands under ^virtualPx/remote/ with its source path kept. Its media
    // lands under ^virtualPxMedia/remote/ with the bytes copied as they were.
    BIFile px = BFileSystem.INSTANCE.findFile(new FilePath("^virtualPx/remote/px/home.px"));
    assertNotNull(px);
    assertTrue(new String(px.read(), StandardCharsets.UTF_8).contains("logo.png"));
    assertArrayEquals(new byte[] { 1, 2, 3 }, BFileSystem.INSTANCE.findFile(new FilePath("^virtualPxMedia/remote/px/logo.png")).read());
    // Right after the reload, asking whether the view was modified as of now gives false.
    assertFalse(view.isPxViewModified(BAbsTime.now()));
  }

  @Test
  void viewCommandImportsNestedPxAndRewritesItsOrds() throws Exception
  {
    BNiagaraNetwork net = (BNiagaraNetwork)c(NET);
    net.getVirtualPolicies().setBoolean(BNiagaraVirtualNetworkExt.importVirtualPxFilesOnDemand, true);
    BFileSystem.INSTANCE.makeDir(new FilePath("^px"));
    // The outer px holds a label with a station slot ord, and inside it a pane whose px ord names
    // a second px file.
    BFileSystem.INSTANCE.makeFile(new FilePath("^px/outer.px"), null).write(("<px><content><bajaui:Label name=\"label\""
      + " point=\"station:|slot:/Plant/pump\"><bajaui:Pane name=\"inner\" px=\"file:^px/nested.px\"/></bajaui:Label></content></px>")
      .getBytes(StandardCharsets.UTF_8));
    BFileSystem.INSTANCE.makeFile(new FilePath("^px/nested.px"), null).write(("<px><content><bajaui:Label name=\"fan\""
      + " image=\"file:^px/fan.png\"/></content></px>").getBytes(StandardCharsets.UTF_8));
    BFileSystem.INSTANCE.makeFile(new FilePath("^px/fan.png"), null).write(new byte[] { 4, 5 });

    BNiagaraStation remote = (BNiagaraStation)c(NET + "/remote");
    BNiagaraVirtualGateway gw = new BNiagaraVirtualGateway();
    remote.add("nestedPx", gw);
    BNiagaraVirtualComponent plant = new BNiagaraVirtualComponent();
    gw.add("Plant", plant);
    BNiagaraVirtualPxView view = new BNiagaraVirtualPxView();
    plant.add("view", view);
    // The view gets its px file but is never reloaded. The import checked below must therefore
    // come from the view command itself.
    view.setPxFile(BOrd.make("file:^px/outer.px"));

    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    // Runs the shell's view command on the Plant component and captures the lines it prints,
    // including one per ord.
    Boot.command("view " + NET + "/remote/nestedPx/Plant", new java.io.PrintStream(out, true, StandardCharsets.UTF_8));
    String shown = out.toString(StandardCharsets.UTF_8);
    // The outer point ord is rewritten as in the process test. The nested px ord is pointed into
    // ^virtualPxMedia, not ^virtualPx.
    assertTrue(shown.contains("ord: content.point = " + gw.getAbsoluteOrd().relativizeToSession() + "|virtual:/Plant/pump"), shown);
    assertTrue(shown.contains("ord: content/inner.px = file:^virtualPxMedia/remote/px/nested.px"), shown);
    assertNotNull(BFileSystem.INSTANCE.findFile(new FilePath("^virtualPx/remote/px/outer.px")));
    assertNotNull(BFileSystem.INSTANCE.findFile(new FilePath("^virtualPxMedia/remote/px/nested.px")));
    // The fan image named only by the nested document is imported too, so the nested px was walked
    // in turn.
    assertArrayEquals(new byte[] { 4, 5 }, BFileSystem.INSTANCE.findFile(new FilePath("^virtualPxMedia/remote/px/fan.png")).read());
  }
}
