package com.tridium.nd.ui.px;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nd.BNiagaraStation;
import com.tridium.nd.ui.BNiagaraStationManager;
import com.tridium.nd.util.BSimpleMap;
import com.tridium.nv.BNiagaraVirtualComponent;
import com.tridium.nv.BNiagaraVirtualGateway;
import com.tridium.sys.Boot;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BWidget;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The workbench side of the remote-station driver on the booted station. */
class StationUiTest
{
  static final String NET = "/Drivers/NiagaraNetwork";

  @BeforeAll
  static void boot() throws Exception
  {
    Path file = Files.createTempFile("station", ".txt");
    Files.writeString(file, Files.readString(Path.of("station/station.txt")).replace("port=18911", "port=" + freePort())
      .replaceFirst("httpPort=loopback:\\d+", "httpPort=loopback:" + freePort()));
    Boot.boot(file.toFile());
  }

  static int freePort() throws Exception { try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); } }
  static BComponent c(String path) { return (BComponent)BOrd.make("slot:" + path).get(Sys.getStation()); }

  @Test
  void stationManagerTableHearsTheConnections() throws Exception
  {
    BNiagaraStationManager m = (BNiagaraStationManager)Sys.getType("niagaraDriver:NiagaraStationManager").getInstance();
    m.loadValue(c(NET), null);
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
    view.process(BSimpleMap.DEFAULT, root, folder, null);

    assertEquals(gw.getAbsoluteOrd().relativizeToSession() + "|virtual:/Folder/setpoint", label.get("point").toString());
    assertEquals("virtual:child", label.get("relative").toString());
    assertEquals("http://example.org/", label.get("link").toString());
  }
}
