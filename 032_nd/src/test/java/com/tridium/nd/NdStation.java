package com.tridium.nd;

import com.tridium.jetty.TestStation;
import com.tridium.sys.Boot;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

/** The project's station, its fox server and the connections to it on a free loopback port. */
final class NdStation
{
  static final String NET = "/Drivers/NiagaraNetwork";

  static synchronized BStation get() throws Exception
  {
    // booted again when another test has booted its own station (one station runs at a time)
    if (station == null || Sys.getStation() != station)
    {
      int port = TestStation.freePort(), web = TestStation.freePort();
      Path file = Files.createTempFile("station", ".txt");
      Files.writeString(file, Files.readString(Path.of("station/station.txt")).replace("port=18911", "port=" + port)
        .replaceFirst("httpPort=loopback:\\d+", "httpPort=loopback:" + web));
      station = Boot.boot(file.toFile());
    }
    return station;
  }

  static BComponent c(String path) { return (BComponent)BOrd.make("slot:" + path).get(Sys.getStation()); }

  static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException
  {
    org.junit.jupiter.api.Assertions.assertTrue(com.tridium.testng.TestUtil.waitFor(ok, 25, 5));
  }

  private static BStation station;
}
