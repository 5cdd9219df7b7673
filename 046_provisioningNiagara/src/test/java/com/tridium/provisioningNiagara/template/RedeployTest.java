/*
 * Checks that deploying a template into a station that already holds a component at the deploy
 * path skips the worksheet instead of failing. The booted station already has /Apps/ahu. The
 * install call returns null, records a skip message in the step details, and leaves the step state
 * other than failed.
 */
package com.tridium.provisioningNiagara.template;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;
import com.tridium.template.ui.BulkDeployUtil.DeployedRoot;
import com.tridium.template.ui.BulkDeployUtil.DeployedWorksheet;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.fox.BFoxProxySession;
import javax.baja.job.BJobState;
import org.junit.jupiter.api.Test;

/** A template deployed again to a station that already holds its component. */
class RedeployTest
{
  @Test
  void aDeployedComponentIsSkipped() throws Exception
  {
    File f = File.createTempFile("redeploy", ".txt");
    // Each line gives a slot path, a type spec and optional properties; /Apps/ahu is the same path
    // that the root below deploys into.
    Files.writeString(f.toPath(), "/ baja:Station stationName=target\n/Apps baja:Folder\n/Apps/ahu baja:Folder\n");
    Boot.boot(f);
    DeployedWorksheet ws = new DeployedWorksheet();
    ws.title = "w";
    DeployedRoot root = new DeployedRoot();
    root.parentComponentSlotPath = "Apps";
    root.deployName = "ahu";
    BDeviceStepDetails d = new BDeviceStepDetails();
    // The fox session is an empty anonymous subclass and the map is empty, so the skip is decided
    // from the component already in place.
    assertNull(new ProvisioningBulkDeployUtil().installTemplateToStation(ws, root, new BFoxProxySession() {}, d, new HashMap<>()));
    assertTrue(d.getMessages().contains("Apps/ahu exists: worksheet w skipped"), d.getMessages());
    assertNotEquals(BJobState.failed, d.getState());
  }
}
