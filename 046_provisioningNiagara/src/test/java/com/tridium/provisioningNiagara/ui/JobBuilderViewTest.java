package com.tridium.provisioningNiagara.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.provisioningNiagara.time.BSetTimeJobStep;
import com.tridium.sys.Boot;

import java.io.File;
import java.nio.file.Files;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.naming.BOrd;
import javax.baja.provisioningNiagara.BNiagaraNetworkJob;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** The job builder view on the provisioning extension of a booted station. */
class JobBuilderViewTest
{
  @Test
  void stationsAndStepsPickedInTheViewAreSubmitted() throws Exception
  {
    File f = File.createTempFile("provView", ".txt");
    Files.writeString(f.toPath(), String.join("\n",
      "/ baja:Station stationName=view", "/Services baja:ServiceContainer", "/Services/BatchJobService batchJob:BatchJobService",
      "/Drivers baja:Folder", "/Drivers/NiagaraNetwork niagaraDriver:NiagaraNetwork",
      "/Drivers/NiagaraNetwork/Provisioning provisioningNiagara:ProvisioningNiagaraNetworkExt",
      "/Drivers/NiagaraNetwork/s1 niagaraDriver:NiagaraStation stationName=s1"));
    BStation station = Boot.boot(f);
    try
    {
      BNiagaraNetworkJobBuilder view = new BNiagaraNetworkJobBuilder();
      view.loadValue(BOrd.make("slot:/Drivers/NiagaraNetwork/Provisioning").get(station), null);
      view.stations.addDevices(new BString[] { BString.make("s1") });
      view.forEachDeviceSteps.addJobStep(new BSetTimeJobStep());
      view.alertOnJobSuccessCheckBox.setSelected(true);
      String shown = view.dump();
      assertTrue(shown.contains("button: Submit") && shown.contains("list: niagaraDriver:NiagaraStation") && shown.contains("when the job succeeds [x]"), shown);
      BBatchJobService svc = (BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(station);
      view.invokeCommand("Submit");
      BNiagaraNetworkJob job = svc.getChildren(BNiagaraNetworkJob.class)[0];
      assertEquals("slot:/Drivers/NiagaraNetwork/s1", job.getStations().toArray()[0].toString());
      assertTrue(job.getAlertOnJobSuccess());
    }
    finally { station.stop(); }
  }
}
