/*
 * Boots a station with a batch job service, a template service and a Niagara network holding
 * station s1. It then submits deploy template jobs for s1 and checks that a worksheet with the
 * wrong extension or the wrong folder fails the step with a matching message.
 */
package com.tridium.provisioningNiagara;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.provisioningNiagara.template.BDeployTemplateStep;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.File;
import java.nio.file.Files;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.provisioningNiagara.BNiagaraNetworkJob;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Provisioning jobs submitted to the batch job service of a booted station. */
class ProvisioningJobTest
{
  static BStation station;

  @BeforeAll
  static void boot() throws Exception
  {
    File f = File.createTempFile("prov", ".txt");
    // The client connection of s1 points at port 1 on loopback, where no station is expected to
    // answer.
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=prov", "/Services baja:ServiceContainer", "/Services/Platform sys:PlatformHost",
      "/Services/BatchJobService batchJob:BatchJobService", "/Services/TemplateService template:TemplateService",
      "/Drivers baja:Folder", "/Drivers/NiagaraNetwork niagaraDriver:NiagaraNetwork",
      "/Drivers/NiagaraNetwork/Provisioning provisioningNiagara:ProvisioningNiagaraNetworkExt",
      "/Drivers/NiagaraNetwork/s1 niagaraDriver:NiagaraStation stationName=s1",
      "/Drivers/NiagaraNetwork/s1/clientConnection fox:FoxClientConnection address=127.0.0.1 port=1"));
    station = Boot.boot(f);
  }

  /** The deploy step reads a worksheet only from an .xls file in the template cache. */
  @Test
  void deployStepChecksTheWorksheetFile() throws Exception
  {
    // A .txt file inside the template cache must fail on its extension, and an .xls file outside
    // the cache must fail on its folder.
    assertEquals("excelFileError", runDeploy("^templateCache/deploy.txt"));
    assertEquals("excelFilePathError", runDeploy("^elsewhere/deploy.xls"));
  }

  private static String runDeploy(String path) throws Exception
  {
    File file = BFileSystem.INSTANCE.pathToLocalFile(new FilePath(path));
    file.getParentFile().mkdirs();
    // The file holds one tab separated worksheet row, and the checks here concern only its path.
    Files.writeString(file.toPath(), "worksheet\tw\tt.ntpl\tComponent\t1\tu\tv\n");
    BNiagaraNetworkJob job = new BNiagaraNetworkJob();
    job.getStations().add(null, BString.make("slot:/Drivers/NiagaraNetwork/s1"));
    BDeployTemplateStep step = new BDeployTemplateStep();
    step.setExcelFileOrd(BOrd.make("file:" + path));
    job.getForEachStationStage().add("deploy", step);
    BBatchJobService svc = (BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(station);
    svc.submitJob(job, null);
    TestUtil.waitFor(() -> job.getJobState().isComplete(), 50, 5);
    file.delete();
    // File.delete removes the parent folder only when it is empty, so a cache folder holding other
    // files is kept.
    file.getParentFile().delete();
    assertEquals(BJobState.failed, job.getJobState());
    // The job names one station, so the stage holds a single details child.
    BDeviceStepDetails d = job.getForEachStationStage().getChildren(BDeviceStepDetails.class)[0];
    assertEquals(BJobState.failed, d.getState());
    // Unrecognised messages are returned as they are, so a failed assertion shows the actual text.
    return d.getMessages().contains(".xls file") ? "excelFileError" : d.getMessages().contains(", not in ") ? "excelFilePathError" : d.getMessages();
  }
}
