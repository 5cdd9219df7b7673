package com.tridium.platDaemon.ui.commissioningwizard;

import static org.junit.jupiter.api.Assertions.*;
import static com.tridium.platDaemon.ui.StandInHost.zip;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BInstallable;
import com.tridium.platDaemon.ui.StandInHost;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;
import com.tridium.platform.license.LicenseInfo;
import com.tridium.platform.license.LicenseSync;

/** The commissioning wizard against the daemon stand-in: its step chain, its distribution step and its installable filter. */
class CommissioningWizardTest
{
  static StandInHost host;
  static Path dir, home;

  @BeforeAll
  static void start() throws Exception
  {
    host = new StandInHost("Wizard");
    dir = host.dir;
    home = host.home;
    Files.write(home.resolve("modules/beta-rt.jar"), zip("META-INF/module.xml", "<module name=\"beta\" vendor=\"Acme\" vendorVersion=\"1.1\" releaseDate=\"2024-01-01\"/>"));
    Files.write(home.resolve("sw/config-" + System.getProperty("os.name").toLowerCase().replace(" ", "") + ".dist"), zip("dist.xml",
      "<dist name=\"config\" vendor=\"Acme\" vendorVersion=\"1.0\" releaseDate=\"2024-01-01\"><part name=\"configPart\" vendor=\"Acme\" vendorVersion=\"1.0\"/>"
      + "<dependency name=\"beta\" vendor=\"Acme\" vendorVersion=\"1.0\"/></dist>"));
  }

  @AfterAll
  static void stop() throws Exception { host.close(); }

  @Test
  void wizardFromTheShellWalksItsStepsAndInstallsTheDistribution() throws Exception
  {
    String d = StandInHost.shell(host.adminView(), "command Commission next next back next next next next next next next finish");
    assertTrue(d.indexOf("label: Stations of the host") < d.indexOf("label: Modules of this computer"), d);
    assertTrue(d.contains("label: config Acme 1.0") && d.contains("[back/finish/cancel] > finish"), d);
    assertTrue(Files.isRegularFile(dir.resolve("modules/beta-rt.jar")));
    assertTrue(Files.isRegularFile(dir.resolve("sw").resolve(home.resolve("sw").toFile().list()[0])));
  }

  static CommissioningWizardModel headless() throws Exception
  {
    CommissioningWizardModel m = new CommissioningWizardModel(host.login(), false, DaemonSessionTaskListener.NULL_TASK_LISTENER);
    m.setLicenseSelection(new LicenseSelection("no licence", new LicenseSync<LicenseInfo>()));
    return m;
  }

  static BInstallable dist(String name, String vendor, String version, String releaseDate, String deps) throws Exception
  {
    return new BDistribution(name + ".dist", zip("dist.xml", "<dist name=\"" + name + "\" vendor=\"" + vendor + "\" vendorVersion=\"" + version + "\""
      + (releaseDate == null ? "" : " releaseDate=\"" + releaseDate + "\"") + ">" + deps + "</dist>"));
  }

  @Test
  void withoutLicenceTheCoreIsRefusedWhateverItsRelease() throws Exception
  {
    CommissioningWizardModel m = headless();
    assertEquals("0", m.getMaxCoreVersion().toString());
    assertFalse(m.getMaintenanceExpiration().isPresent());
    assertFalse(m.acceptInstallable(dist("nre-core-linux", "Tridium", "4.10", "2024-01-01", "")), "released: past the version cap, no maintenance");
    assertFalse(m.acceptInstallable(dist("nre-core-linux", "Tridium", "4.10", null, "")), "unreleased: no unreleased-software access");
    assertFalse(m.acceptInstallable(dist("nre-core-linux", "Other", "4.10", "2024-01-01", "")), "another vendor's core: past the version cap");
  }

  @Test
  void theConfigDistributionIsCappedByItsRuntimeDependency() throws Exception
  {
    CommissioningWizardModel m = headless();
    String os = m.getPlatform().getOsPart().getPartName();
    String nreDep = "<dependency name=\"nre-core-" + os + "\" type=\"install:NrePart\" vendor=\"Tridium\" vendorVersion=\"4.10\"/>";
    assertFalse(m.acceptInstallable(dist("config-" + os, "Acme", "1.0", "2024-01-01", nreDep)));
    assertTrue(m.acceptInstallable(dist("config-" + os, "Acme", "1.0", "2024-01-01", "")), "no runtime dependency: no cap");
    assertTrue(m.acceptInstallable(dist("other", "Acme", "1.0", "2024-01-01", nreDep)), "not the platform's configuration distribution");
  }
}
