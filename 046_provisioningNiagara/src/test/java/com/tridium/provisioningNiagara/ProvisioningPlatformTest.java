package com.tridium.provisioningNiagara;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxService;
import com.tridium.niagarad.DaemonStandIn;
import com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep;
import com.tridium.provisioningNiagara.template.BDeployApplicationStep;
import com.tridium.provisioningNiagara.time.BSetTimeJobStep;
import com.tridium.provisioningNiagara.tls.BSetCertificateAliasJobStep;
import com.tridium.provisioningNiagara.ui.time.BSetTimeStepDialog;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.provisioningNiagara.BNiagaraNetworkJob;
import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.timezone.BTimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Provisioning steps of a booted station on its station s1, whose platform is the daemon stand-in started here. */
class ProvisioningPlatformTest
{
  static BStation station;
  static DaemonStandIn daemon;
  static Path dir;

  @BeforeAll
  static void boot() throws Exception
  {
    dir = Files.createTempDirectory("provDaemon");
    Files.createDirectories(dir.resolve("stations/s1"));
    daemon = new DaemonStandIn(0, dir.toFile(), "admin", "Secret123");
    File f = File.createTempFile("provPlatform", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=s1", "/Services baja:ServiceContainer", "/Services/FoxService fox:FoxService port=0",
      "/Services/UserService baja:UserService", "/Services/UserService/admin baja:User password=admin-pass",
      "/Services/AuthenticationService baja:AuthenticationService",
      "/Services/BatchJobService batchJob:BatchJobService", "/Services/TemplateService template:TemplateService",
      "/Drivers baja:Folder", "/Drivers/NiagaraNetwork niagaraDriver:NiagaraNetwork",
      "/Drivers/NiagaraNetwork/s1 niagaraDriver:NiagaraStation stationName=s1",
      "/Drivers/NiagaraNetwork/s1/clientConnection fox:FoxClientConnection address=127.0.0.1",
      "/Drivers/NiagaraNetwork/s1/clientConnection/credentials baja:UsernameAndPassword username=admin password=admin-pass"));
    station = Boot.boot(f);
    BComponent s1 = (BComponent)BOrd.make("slot:/Drivers/NiagaraNetwork/s1").get(station);
    Boot.command("set /Drivers/NiagaraNetwork/s1/clientConnection port " + ((BFoxService)BOrd.make("slot:/Services/FoxService").get(station)).getPort(), System.out);
    s1.add("platformPort", BInteger.make(daemon.getPort()));
    s1.add("platformUser", BString.make("admin"));
    s1.add("platformPassword", BPassword.make("Secret123"));
  }

  @AfterAll
  static void stop() throws Exception { station.stop(); daemon.close(); }

  static BDeviceStepDetails run(BDeviceJobStep step) throws Exception
  {
    BNiagaraNetworkJob job = new BNiagaraNetworkJob();
    job.getStations().add(null, BString.make("slot:/Drivers/NiagaraNetwork/s1"));
    job.getForEachStationStage().add("step", step);
    ((BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(station)).submitJob(job, null);
    TestUtil.waitFor(() -> job.getJobState().isComplete(), 50, 10);
    return job.getForEachStationStage().getChildren(BDeviceStepDetails.class)[0];
  }

  @Test
  void daemonStepsDoTheirWorkAndARefusalFailsTheStep() throws Exception
  {
    BDeviceStepDetails time = run(new BSetTimeJobStep(BDate.make(2026, javax.baja.sys.BMonth.may, 4), BTime.make(10, 30, 0), BTimeZone.make("Europe/Paris")));
    assertEquals(BJobState.success, time.getState(), time.getMessages());
    assertTrue(Files.readString(dir.resolve("etc/time.properties")).contains("timeZone=Europe/Paris"));
    BSetCertificateAliasJobStep alias = new BSetCertificateAliasJobStep();
    alias.setAlias("provCert");
    assertEquals(BJobState.success, run(alias).getState());
    assertTrue(Files.readString(dir.resolve("etc/ssl.properties")).contains("keyAlias=provCert"));
    BDeviceStepDetails pass = run(new BSetSystemPassphraseJobStep(BPassword.make("Secret123"), BPassword.make("N3w-Pass-phrase")));
    assertEquals(BJobState.success, pass.getState(), pass.getMessages());
    assertEquals("N3w-Pass-phrase", Files.readString(dir.resolve("etc/systemPassphrase")));
    BDeviceStepDetails refused = run(new BSetSystemPassphraseJobStep(BPassword.make("wrong"), BPassword.make("0ther-Pass-phrase")));
    assertEquals(BJobState.failed, refused.getState());
    assertEquals("N3w-Pass-phrase", Files.readString(dir.resolve("etc/systemPassphrase")));
    assertDoesNotThrow(() -> BSetTimeStepDialog.show(null));
  }

  @Test
  void deployApplicationFromTheTemplateCache() throws Exception
  {
    File napl = BFileSystem.INSTANCE.pathToLocalFile(new FilePath("^templateCache/plant.napl"));
    napl.getParentFile().mkdirs();
    Files.writeString(napl.toPath(), "uid=plant-1\nvendor=acme\ntype=baja:Folder\nname=Plant\n");
    File xls = new File(napl.getParentFile(), "app.xls");
    Files.writeString(xls.toPath(), "worksheet\tPlant\tplant.napl\tApplication\t1\tplant-1\tacme\nroot\t/\tPlant\tPlant\t\t\tfalse\n");
    BDeployApplicationStep step = new BDeployApplicationStep();
    step.setExcelFileOrd(BOrd.make("file:^templateCache/app.xls"));
    BDeviceStepDetails d = run(step);
    assertEquals(BJobState.success, d.getState(), d.getMessages());
    assertNotNull(station.get("Plant"));
    assertTrue(d.getMessages().contains("Application template installed"), d.getMessages());
  }
}
