/*
 * Boots a station named s1 whose Niagara network holds a station s1 that connects back to it over
 * fox, with a DaemonStandIn on a temporary folder as its platform. The run helper submits one step
 * per job to the batch job service and returns that station's step details. The tests check those
 * details along with the files the daemon writes under etc. ProvisioningConnectionUtil reaches the
 * daemon through the platformPort, platformUser and platformPassword slots added to s1 after boot.
 * The last test starts a second station in its own JVM and deploys an application to it.
 */
package com.tridium.provisioningNiagara;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxService;
import com.tridium.nd.BNiagaraStation;
import com.tridium.niagarad.DaemonStandIn;
import com.tridium.provisioningNiagara.systempassphrase.BSetSystemPassphraseJobStep;
import com.tridium.provisioningNiagara.template.BDeployApplicationStep;
import com.tridium.provisioningNiagara.time.BSetTimeJobStep;
import com.tridium.provisioningNiagara.tls.BSetCertificateAliasJobStep;
import com.tridium.provisioningNiagara.ui.time.BSetTimeStepDialog;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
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
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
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
    // The temporary folder is the daemon's home, and the tests read back the files it writes under
    // etc. The stations/s1 directory gives it a folder for s1.
    dir = Files.createTempDirectory("provDaemon");
    Files.createDirectories(dir.resolve("stations/s1"));
    // Port 0 picks a free port. The admin login given here is the one that the platformUser and
    // platformPassword slots supply below.
    daemon = new DaemonStandIn(0, dir.toFile(), "admin", "Secret123");
    File f = File.createTempFile("provPlatform", ".txt");
    // FoxService port=0 binds a free port, so the client connection of s1 gets its port only after
    // boot. Its credentials match the admin user of this same station.
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=s1", "/Services baja:ServiceContainer", "/Services/FoxService fox:FoxService port=0",
      "/Services/WebService web:WebService",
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
    // getDaemonSession reads platformPort as a BInteger and falls back to 3011 otherwise. It logs
    // in with platformUser only when that slot exists.
    s1.add("platformPort", BInteger.make(daemon.getPort()));
    s1.add("platformUser", BString.make("admin"));
    s1.add("platformPassword", BPassword.make("Secret123"));
  }

  @AfterAll
  static void stop() throws Exception { station.stop(); daemon.close(); }

  static BDeviceStepDetails run(BDeviceJobStep step) throws Exception { return run(step, "s1"); }

  static BDeviceStepDetails run(BDeviceJobStep step, String stationName) throws Exception
  {
    BNiagaraNetworkJob job = new BNiagaraNetworkJob();
    job.getStations().add(null, BString.make("slot:/Drivers/NiagaraNetwork/" + stationName));
    // Each job has one station and one step, so the first details child of the stage belongs to
    // that station.
    job.getForEachStationStage().add("step", step);
    ((BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(station)).submitJob(job, null);
    TestUtil.waitFor(() -> job.getJobState().isComplete(), 50, 10);
    return job.getForEachStationStage().getChildren(BDeviceStepDetails.class)[0];
  }

  @Test
  void daemonStepsDoTheirWorkAndARefusalFailsTheStep() throws Exception
  {
    // The set time step must succeed, and the daemon must write the time zone to
    // etc/time.properties.
    BDeviceStepDetails time = run(new BSetTimeJobStep(BDate.make(2026, javax.baja.sys.BMonth.may, 4), BTime.make(10, 30, 0), BTimeZone.make("Europe/Paris")));
    assertEquals(BJobState.success, time.getState(), time.getMessages());
    assertTrue(Files.readString(dir.resolve("etc/time.properties")).contains("timeZone=Europe/Paris"));
    BSetCertificateAliasJobStep alias = new BSetCertificateAliasJobStep();
    alias.setAlias("provCert");
    assertEquals(BJobState.success, run(alias).getState());
    assertTrue(Files.readString(dir.resolve("etc/ssl.properties")).contains("keyAlias=provCert"));
    // The old passphrase equals the daemon's login password, and the new one must land verbatim in
    // etc/systemPassphrase.
    BDeviceStepDetails pass = run(new BSetSystemPassphraseJobStep(BPassword.make("Secret123"), BPassword.make("N3w-Pass-phrase")));
    assertEquals(BJobState.success, pass.getState(), pass.getMessages());
    assertEquals("N3w-Pass-phrase", Files.readString(dir.resolve("etc/systemPassphrase")));
    // The daemon refuses a wrong old passphrase, and sendDaemonMessage throws on a refusal. The
    // step must therefore fail and leave the stored passphrase as it was.
    BDeviceStepDetails refused = run(new BSetSystemPassphraseJobStep(BPassword.make("wrong"), BPassword.make("0ther-Pass-phrase")));
    assertEquals(BJobState.failed, refused.getState());
    assertEquals("N3w-Pass-phrase", Files.readString(dir.resolve("etc/systemPassphrase")));
    // show is called with a null argument and must not throw.
    assertDoesNotThrow(() -> BSetTimeStepDialog.show(null));
  }

  @Test
  void certificateAliasStepFailsWhenTheWebServiceCannotBeSet() throws Exception
  {
    BComponent services = (BComponent)station.get("Services");
    BValue web = services.get("WebService");
    // Without the WebService, the alias step cannot apply the certificate. The finally block puts
    // the same service back for the other tests.
    services.remove("WebService");
    try
    {
      BSetCertificateAliasJobStep alias = new BSetCertificateAliasJobStep();
      alias.setAlias("noWeb");
      BDeviceStepDetails d = run(alias);
      assertEquals(BJobState.failed, d.getState(), d.getMessages());
      assertTrue(d.getMessages().contains("The web service certificate could not be set"), d.getMessages());
    }
    finally { services.add("WebService", web); }
  }

  @Test
  void passPhraseBreakingTheHostsRulesIsRefusedByTheDaemon() throws Exception
  {
    Path rules = dir.resolve("etc/passwordStrength.properties");
    Files.createDirectories(rules.getParent());
    // A minimum length of 20 must reject the new phrase Sh0rt-Pass-phrase, which has 17
    // characters.
    Files.writeString(rules, "minimumLength=20\n");
    Path phrase = dir.resolve("etc/systemPassphrase");
    // Test order is not fixed, so the current passphrase is whatever an earlier test stored, or
    // else the daemon's initial password.
    String old = Files.exists(phrase) ? Files.readString(phrase) : "Secret123";
    try
    {
      BDeviceStepDetails d = run(new BSetSystemPassphraseJobStep(BPassword.make(old), BPassword.make("Sh0rt-Pass-phrase")));
      assertEquals(BJobState.failed, d.getState());
      assertTrue(d.getMessages().contains("does not meet the password rules: length>=20"), d.getMessages());
      // The refused change must leave the stored passphrase, or its absence, as it was.
      assertEquals(old, Files.exists(phrase) ? Files.readString(phrase) : "Secret123");
    }
    finally { Files.delete(rules); }
  }

  @Test
  void deployApplicationFromTheTemplateCache() throws Exception
  {
    File napl = BFileSystem.INSTANCE.pathToLocalFile(new FilePath("^templateCache/plant.napl"));
    napl.getParentFile().mkdirs();
    // The uid plant-1 and vendor acme are the ones that the worksheet row names, along with the
    // file name plant.napl.
    Files.writeString(napl.toPath(), "uid=plant-1\nvendor=acme\ntype=baja:Folder\nname=Plant\n");
    File xls = new File(napl.getParentFile(), "app.xls");
    // The .xls file is tab separated text: a worksheet row for the application template, then a
    // root row placing folder Plant at /.
    Files.writeString(xls.toPath(), "worksheet\tPlant\tplant.napl\tApplication\t1\tplant-1\tacme\nroot\t/\tPlant\tPlant\t\t\tfalse\n");
    BDeployApplicationStep step = new BDeployApplicationStep();
    step.setExcelFileOrd(BOrd.make("file:^templateCache/app.xls"));
    BDeviceStepDetails d = run(step);
    assertEquals(BJobState.success, d.getState(), d.getMessages());
    // s1 is this same station, so the deployed Plant folder appears at its root.
    assertNotNull(station.get("Plant"));
    assertTrue(d.getMessages().contains("Application template installed"), d.getMessages());
  }

  @Test
  void applicationDeployedToASecondStationIsInstalledThere() throws Exception
  {
    int port;
    // The free port is found and released at once, then given to the second station's FoxService.
    try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
    Path home = Files.createTempDirectory("plant2");
    Path file = Files.writeString(home.resolve("station.txt"), String.join("\n", "/ baja:Station stationName=plant2",
      "/Services baja:ServiceContainer", "/Services/UserService baja:UserService",
      "/Services/UserService/admin baja:User password=admin-plant2 roles=admin", "/Services/AuthenticationService baja:AuthenticationService",
      "/Services/FoxService fox:FoxService port=" + port, "/Services/TemplateService template:TemplateService"));
    // The second station runs in its own JVM with the same class path and its own station.home.
    // Its error output is merged, so one reader sees everything the process prints.
    Process second = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dstation.home=" + home,
      "-cp", System.getProperty("java.class.path"), Boot.class.getName(), file.toString()).redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(second.getInputStream(), StandardCharsets.UTF_8));
    BComponent network = (BComponent)BOrd.make("slot:/Drivers/NiagaraNetwork").get(station);
    File napl = BFileSystem.INSTANCE.pathToLocalFile(new FilePath("^templateCache/line.napl")), xls = new File(napl.getParentFile(), "line.xls");
    try
    {
      // Lines are read until the start message. A null line means the process ended first, which
      // fails the assertion. The loop starts from an empty string so that its first check passes.
      for (String l = ""; !l.equals("Station plant2 started"); l = out.readLine()) assertNotNull(l, "the second station did not start");
      BNiagaraStation plant2 = new BNiagaraStation();
      plant2.setString(BNiagaraStation.stationName, "plant2");
      plant2.getClientConnection().setString(BFoxClientConnection.address, "127.0.0.1");
      plant2.getClientConnection().setInt(BFoxClientConnection.port, port);
      // These credentials match the admin user in plant2's station file.
      plant2.getClientConnection().setCredentials(new BUsernameAndPassword("admin", "admin-plant2"));
      network.add("plant2", plant2);
      napl.getParentFile().mkdirs();
      Files.writeString(napl.toPath(), "uid=line-1\nvendor=acme\ntype=baja:Folder\nname=Line\n");
      Files.writeString(xls.toPath(),
        "worksheet\tLine\tline.napl\tApplication\t1\tline-1\tacme\nroot\t/\tLine\tLine\t\t\tfalse\nconfig\tsite\tnorth\n");
      BDeployApplicationStep step = new BDeployApplicationStep();
      step.setExcelFileOrd(BOrd.make("file:^templateCache/line.xls"));
      BDeviceStepDetails d = run(step, "plant2");
      assertEquals(BJobState.success, d.getState(), d.getMessages());
      // The application must not land in the local station, and the napl file must appear in
      // plant2's own template cache.
      assertNull(station.get("Line"));
      assertTrue(Files.exists(home.resolve("templateCache/line.napl")));
      // The commands go to the second station's standard input, and quit ends the process. Reading
      // until the end of the stream therefore collects all its answers.
      second.getOutputStream().write("ls /Line\nget /TemplateConfig site\nquit\n".getBytes(StandardCharsets.UTF_8));
      second.getOutputStream().flush();
      StringBuilder shown = new StringBuilder();
      for (String l; (l = out.readLine()) != null; ) shown.append(l).append('\n');
      // The ls output must list the Line folder, and get must print north.
      assertTrue(shown.toString().contains("baja:Folder slot:/Line\n") && shown.toString().contains("\nnorth\n"), shown.toString());
    }
    finally
    {
      // The second process is destroyed, and the network entry and cache files are removed, even
      // when an assertion failed.
      second.destroy();
      if (network.get("plant2") != null) network.remove("plant2");
      napl.delete();
      xls.delete();
    }
  }
}
