/*
 * Boots a station from a text file describing a batch-job service with one running device job. The
 * job's stage holds two device steps, one finished with a log file and one still running, and the
 * job is loaded into a new view before each test. Tests change the job's components and check that
 * the view's model rows and labels follow. They also drive the view's commands through its buttons
 * and run the shell's view command. Each test gets a fresh station, which is stopped and cleared
 * after it.
 */
package com.tridium.batchJob.ui.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The device-network job view on a job of the booted station's batch-job service. */
class DeviceNetworkJobViewTest
{
  BStation station;
  BBatchJobService svc;
  BDeviceNetworkJob job;
  BDeviceNetworkJobView view;

  @BeforeEach
  void boot() throws Exception
  {
    // Each line of the file gives a slot path, then a type, then property values.
    File f = File.createTempFile("batchJob", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=jobs", "/Services baja:ServiceContainer",
      "/Services/BatchJobService batchJob:BatchJobService",
      "/Services/BatchJobService/pingJob batchJob:DeviceNetworkJob submitUser=admin startTime=2026-12-01T10:00:00Z jobState=running",
      "/Services/BatchJobService/pingJob/ping batchJob:ForEachDeviceStage",
      "/Services/BatchJobService/pingJob/ping/Ahu1 batchJob:DeviceStepDetails deviceId=station:|slot:/Ahu1 deviceDisplayName=Ahu1 stepDescription=Ping startTime=2026-12-01T10:00:01Z endTime=2026-12-01T10:00:02Z state=success logFile=file:^batchJob/pingJob-Ahu1.log",
      "/Services/BatchJobService/pingJob/ping/Ahu2 batchJob:DeviceStepDetails deviceId=station:|slot:/Ahu2 stepDescription=Ping startTime=2026-12-01T10:00:03Z state=running", ""));
    station = Boot.boot(f);
    // The service is looked up on the booted station rather than by slot path.
    svc = (BBatchJobService)Sys.getService(BBatchJobService.TYPE);
    job = (BDeviceNetworkJob)svc.get("pingJob");
    view = new BDeviceNetworkJobView();
    // Loading binds the view to the job, so later changes to the job reach its model.
    view.loadValue(job, null);
  }

  @AfterEach
  void stop()
  {
    station.stop();
    // Clearing the global station lets the next test boot its own.
    Sys.setStation(null, false);
  }

  @Test
  void shellOpensTheViewOnTheJob()
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // The shell's view command writes the view's agent, label and rows to the given stream.
    Boot.command("view /Services/BatchJobService/pingJob", new PrintStream(b, true));
    String out = b.toString();
    assertTrue(out.contains("agent: batchJob:DeviceNetworkJobView"), out);
    assertTrue(out.contains("label: admin"), out);
    assertTrue(out.contains("row 0: | Ahu1 | Ping | 2026-12-01T10:00:01Z | 2026-12-01T10:00:02Z | success"), out);
    // With no display name, the row shows the device ord; with no end time, the end column is
    // empty.
    assertTrue(out.contains("row 1: | station:|slot:/Ahu2 | Ping | 2026-12-01T10:00:03Z |  | running"), out);
  }

  @Test
  void eventsUpdateLabelsAndRows() throws Exception
  {
    BDeviceStepDetails d = new BDeviceStepDetails();
    d.set(BDeviceStepDetails.deviceId, BOrd.make("station:|slot:/Ahu3"));
    d.set(BDeviceStepDetails.startTime, BAbsTime.make(5000));
    ((BComponent)job.get("ping")).add("Ahu3", d);
    assertEquals(3, view.model.getRowCount());
    d.set(BDeviceStepDetails.state, BJobState.running);
    // Changing a step that is already shown updates its row instead of adding one.
    assertEquals(3, view.model.getRowCount());
    assertTrue(view.dump().contains("row 2: | station:|slot:/Ahu3"));
    job.set(BDeviceNetworkJob.jobState, BJobState.success);
    // The label follows the job state.
    assertTrue(view.dump().contains("label: success"));
  }

  @Test
  void stepAddedToTheJobShowsItsDetails() throws Exception
  {
    BForEachDeviceStage stage = new BForEachDeviceStage();
    BDeviceStepDetails d = new BDeviceStepDetails();
    d.set(BDeviceStepDetails.deviceId, BOrd.make("station:|slot:/Ahu3"));
    d.set(BDeviceStepDetails.startTime, BAbsTime.make(5000));
    stage.add("Ahu3", d);
    // A whole new stage added to the job also contributes its steps as rows.
    job.add("ping2", stage);
    assertEquals(3, view.model.getRowCount());
    assertTrue(view.dump().contains("row 2: | station:|slot:/Ahu3"));
  }

  @Test
  void cancelDeviceOnlyForAStepStillRunning() throws Exception
  {
    view.model.getSelection().select(0);
    // Cancel Device is enabled only while the selected step is running: Ahu1 in row 0 has
    // finished, Ahu2 in row 1 still runs.
    assertFalse(command("Cancel Device").isEnabled());
    view.model.getSelection().deselectAll();
    view.model.getSelection().select(1);
    assertTrue(command("Cancel Device").isEnabled());
    view.invokeCommand("Cancel Device");
    // Cancelling moves the step to canceling, after which the command is disabled again.
    assertEquals(BJobState.canceling, view.model.details(1).getState());
    view.model.getSelection().select(1);
    assertFalse(command("Cancel Device").isEnabled());
  }

  @Test
  void openGoesToTheLogOfACompleteStep() throws Exception
  {
    view.model.getSelection().select(0);
    view.invokeCommand("Open");
    String link = view.getWbShell().getHyperlink().toString();
    // For a finished step, Open goes to its log file with a view query carrying the display time
    // zone id, whose + is escaped as %2B.
    assertTrue(link.endsWith("|file:^batchJob/pingJob-Ahu1.log|view:?displayTzId=" + BAbsTime.NULL.getTimeZone().getId().replace("+", "%2B")), link);
    view.model.getSelection().deselectAll();
    view.model.getSelection().select(1);
    view.invokeCommand("Open");
    // For a step still running, Open goes to the step's own nav ord.
    assertEquals(view.model.details(1).getNavOrd(), view.getWbShell().getHyperlink());
  }

  @Test
  void disposeOnlyOnceTheJobIsOver() throws Exception
  {
    // Dispose stays disabled while the job runs.
    assertFalse(command("Dispose").isEnabled());
    view.invokeCommand("Cancel Job");
    // Cancel Job moves the job straight to canceled, which enables Dispose.
    assertEquals(BJobState.canceled, job.getJobState());
    assertTrue(command("Dispose").isEnabled());
    // The confirmation dialog is answered ahead of time so Dispose runs without waiting.
    BDialog.answer("yes");
    view.invokeCommand("Dispose");
    // Disposing removes the job from the service.
    assertNull(svc.get("pingJob"));
  }

  javax.baja.ui.Command command(String label)
  {
    return find(view, label);
  }

  /**
   * Searches the widget tree depth first for a button whose command has this label, returning the
   * first found or null. A command with no button is therefore never found.
   */
  static javax.baja.ui.Command find(javax.baja.ui.BWidget w, String label)
  {
    if (w instanceof javax.baja.ui.BButton && ((javax.baja.ui.BButton)w).getCommand().getLabel().equals(label)) return ((javax.baja.ui.BButton)w).getCommand();
    for (javax.baja.ui.BWidget k : w.getChildren(javax.baja.ui.BWidget.class)) { javax.baja.ui.Command c = find(k, label); if (c != null) return c; }
    return null;
  }
}
