package com.tridium.library.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/** The insert view of the Workbench library service as the station shell drives it. */
class LibraryServiceViewTest
{
  @Test
  void listVersionsStaysOnWhenTheGroupIsTypedAgain() throws Exception
  {
    String oldHome = System.getProperty("station.home");
    System.setProperty("station.home", Files.createTempDirectory("libview").toString());
    Path file = Files.createTempFile("libview", ".txt");
    Files.writeString(file, "/ baja:Station stationName=libview\n/Services baja:ServiceContainer\n"
      + "/Services/LibraryService library:LibraryService\n/WbLibraryService library:WbLibraryService\n");
    BStation station = Boot.boot(file.toFile());
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(b, true);
    try
    {
      for (String l : new String[] { "view /WbLibraryService", "type 1 .acme", "type 2 pump", "type 5 name", "type 7 .*", "type 1 com.acme" })
        Boot.command(l, out);
      assertTrue(b.toString().contains("textField: com.acme"), b.toString());
      b.reset();
      Boot.command("command \"List Versions\"", out);
      assertFalse(b.toString().contains("error:"), b.toString());
    }
    finally
    {
      station.stop();
      Sys.setStation(null, false);
      if (oldHome == null) System.clearProperty("station.home"); else System.setProperty("station.home", oldHome);
    }
  }
}
