/*
 * Drives the job view through station shell commands as a user would: opening the view, selecting
 * rows, clicking buttons and answering dialogs inline. Standard output is redirected into a buffer
 * before each test and restored after it. The shell helper returns everything shown so far, so
 * tests match prompts and errors in that text.
 */
package com.tridium.batchJob.ui.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.naming.BOrd;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The job view as the station shell drives it: the user's row selection, clicks and the dialogs shown. */
class JobViewShellTest
{
  BStation station;
  /**
   * Saved so stop can restore the real output stream.
   */
  PrintStream stdout = System.out;
  ByteArrayOutputStream shown = new ByteArrayOutputStream();

  @BeforeEach
  void boot() throws Exception
  {
    File f = File.createTempFile("jobShell", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=jobs", "/Services baja:ServiceContainer",
      "/Services/BatchJobService batchJob:BatchJobService",
      "/Services/BatchJobService/pingJob batchJob:DeviceNetworkJob submitUser=admin startTime=2026-12-01T10:00:00Z jobState=running \"log=ping of 2 devices\"",
      "/Services/BatchJobService/pingJob/ping batchJob:ForEachDeviceStage",
      "/Services/BatchJobService/pingJob/ping/Ahu1 batchJob:DeviceStepDetails deviceDisplayName=Ahu1 stepDescription=Ping state=success logFile=file:^batchJob/pingJob-Ahu1.log",
      "/Services/BatchJobService/pingJob/ping/Ahu2 batchJob:DeviceStepDetails deviceDisplayName=Ahu2 stepDescription=Ping state=running", ""));
    station = Boot.boot(f);
    // From here on, everything printed goes into shown.
    System.setOut(new PrintStream(shown, true));
  }

  @AfterEach
  void stop()
  {
    System.setOut(stdout);
    station.stop();
    Sys.setStation(null, false);
  }

  String shell(String... lines)
  {
    // Each command writes to System.out, which now points at the buffer.
    for (String l : lines) Boot.command(l, System.out);
    return shown.toString();
  }

  @Test
  void viewLogShowsTheLogText()
  {
    String out = shell("view /Services/BatchJobService/pingJob", "command \"View Log\" ok");
    // View Log shows the job's log text in an ok/cancel prompt, which the trailing ok answers.
    assertTrue(out.contains("ping of 2 devices\npingJob [ok/cancel] > ok"), out);
  }

  @Test
  void selectedRowIsTheDeviceCanceled()
  {
    shell("view /Services/BatchJobService/pingJob", "select 0 1", "click \"Cancel Device\"");
    BDeviceStepDetails ahu2 = (BDeviceStepDetails)BOrd.make("slot:/Services/BatchJobService/pingJob/ping/Ahu2").get(station);
    // The step the shell selected is the one Cancel Device acted on, and it has moved to
    // canceling.
    assertEquals("canceling", ahu2.getState().toString());
  }

  @Test
  void openOnAFinishedRowReachesTheLogFileAndAJarStillOpensInTheModuleView() throws Exception
  {
    String out = shell("view /Services/BatchJobService/pingJob", "select 0 0", "command Open");
    // The finished row opens its log file through a file ord followed by a view query, with no
    // error printed.
    assertTrue(out.contains("|file:^batchJob/pingJob-Ahu1.log|view:"), out);
    assertFalse(out.contains("error:"), out);
    // A temporary jar holding only a module manifest entry.
    File jar = File.createTempFile("alpha", ".jar");
    try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(jar)))
    {
      z.putNextEntry(new java.util.zip.ZipEntry("META-INF/module.xml"));
      z.write("<module name=\"alpha\" vendor=\"Acme\" vendorVersion=\"1.2\"/>".getBytes());
    }
    // Cleared so the next check sees only the jar view's output.
    shown.reset();
    out = shell("view file:" + jar);
    // The jar opens in the module view, labelled with the module name from its manifest.
    assertTrue(out.startsWith("agent: platDaemon:ModuleView") && out.contains("label: alpha\n"), out);
  }

  @Test
  void disabledDisposeIsRefused()
  {
    String out = shell("view /Services/BatchJobService/pingJob", "command Dispose yes");
    // A disabled command prints an error and does not run, so the job remains.
    assertTrue(out.contains("error: command Dispose is disabled"), out);
    assertNotNull(BOrd.make("slot:/Services/BatchJobService/pingJob").get(station));
  }
}
