package com.tridium.provisioningNiagara.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.niagarad.DaemonStandIn;
import com.tridium.sys.Boot;
import com.tridium.testng.TestUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.provisioningNiagara.BNiagaraNetworkJob;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/** The job builder view as the station shell drives it: stations and steps picked by its parameters, submitted, run on the daemon stand-in. */
class JobBuilderViewTest
{
  @Test
  void stationsAndStepsPickedInTheViewRunOnTheDaemon() throws Exception
  {
    Path dir = Files.createTempDirectory("provView");
    // The daemon root must hold stations/s1, because the test later reads that directory's
    // station.properties for the alias.
    Files.createDirectories(dir.resolve("stations/s1"));
    DaemonStandIn daemon = new DaemonStandIn(0, dir.toFile(), "admin", "Secret123");
    File f = File.createTempFile("provView", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=view", "/Services baja:ServiceContainer", "/Services/BatchJobService batchJob:BatchJobService",
      "/Drivers baja:Folder", "/Drivers/NiagaraNetwork niagaraDriver:NiagaraNetwork",
      "/Drivers/NiagaraNetwork/Provisioning provisioningNiagara:ProvisioningNiagaraNetworkExt",
      "/Drivers/NiagaraNetwork/s1 niagaraDriver:NiagaraStation stationName=s1",
      "/Drivers/NiagaraNetwork/s1/clientConnection fox:FoxClientConnection address=127.0.0.1 port=1",
      "/Drivers/NiagaraNetwork/s1/platformPort baja:Integer " + daemon.getPort(),
      "/Drivers/NiagaraNetwork/s1/platformUser baja:String admin", "/Drivers/NiagaraNetwork/s1/platformPassword baja:Password Secret123", ""));
    BStation station = Boot.boot(f);
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(shown, true);
    try
    {
      // The view ord's query names the stations and a comma-separated list of steps, each a type
      // spec followed by its property assignments.
      Boot.command("view \"/Drivers/NiagaraNetwork/Provisioning|view:?stations=s1;steps=provisioningNiagara:SetCertificateAliasJobStep alias=tls1,"
        + "provisioningNiagara:SetSystemPassphraseJobStep oldPassword=Secret123 newPassword=N3w-Pass-phrase\"", out);
      Boot.command("tick \"Alert when the job succeeds\"", out);
      Boot.command("command Submit", out);
      // The view echoes the chosen station list, which shows that the stations parameter was read.
      assertTrue(shown.toString().contains("list: s1\n"), shown.toString());
      // The first job child of the batch job service is the one just submitted, since this fresh
      // station holds no other.
      BNiagaraNetworkJob job = ((BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(station)).getChildren(BNiagaraNetworkJob.class)[0];
      // The state is read only after the job reports completion, not straight after the submit
      // command returns.
      TestUtil.waitFor(() -> job.getJobState().isComplete(), 50, 10);
      // The job's log is the failure message, so a failed step shows why.
      assertEquals(BJobState.success, job.getJobState(), job.get("log").toString());
      assertTrue(job.getAlertOnJobSuccess());
      assertTrue(Files.readString(dir.resolve("stations/s1/station.properties")).contains("certAlias=tls1"));
      assertEquals("N3w-Pass-phrase", Files.readString(dir.resolve("etc/systemPassphrase")));
    }
    finally { station.stop(); Sys.setStation(null, false); daemon.close(); }
  }
}
