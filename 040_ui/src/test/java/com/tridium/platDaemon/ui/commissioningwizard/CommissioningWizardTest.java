/*
 * Drives the commissioning wizard through the station shell against a fresh daemon from
 * StandInHost, then checks the printed steps and what landed in the daemon's folder. Other tests
 * build the wizard model directly and ask its installable filter about distributions. Each test
 * gets new folders holding a beta module jar and a configuration distribution that depends on beta
 * 1.0, so every shell test starts from the same host state.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import static org.junit.jupiter.api.Assertions.*;
import static com.tridium.platDaemon.ui.StandInHost.zip;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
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
  StandInHost host;
  Path dir, home;

  @BeforeEach
  void start() throws Exception
  {
    host = new StandInHost("Wizard");
    dir = host.dir;
    home = host.home;
    Files.write(home.resolve("modules/beta-rt.jar"), zip("META-INF/module.xml", "<module name=\"beta\" vendor=\"Acme\" vendorVersion=\"1.1\" releaseDate=\"2024-01-01\"/>"));
    // The file name gets the lowercased os.name with spaces removed, so on Linux the distribution
    // is written to sw/config-linux.dist.
    configDist("<dependency name=\"beta\" vendor=\"Acme\" vendorVersion=\"1.0\"/>");
  }

  @AfterEach
  void stop() throws Exception { host.close(); }

  /** The path, under a home, of the distribution of that name for the host's operating system. */
  static String dist(String name) { return "sw/" + name + "-" + System.getProperty("os.name").toLowerCase().replace(" ", "") + ".dist"; }

  /** This machine's configuration distribution for the host's operating system, with these dependencies. */
  Path configDist(String deps) throws Exception
  {
    // Files.write returns the path, which lets a test delete the distribution it just wrote.
    return Files.write(home.resolve(dist("config")), zip("dist.xml",
      "<dist name=\"config\" vendor=\"Acme\" vendorVersion=\"1.0\" releaseDate=\"2024-01-01\"><part name=\"configPart\" vendor=\"Acme\" vendorVersion=\"1.0\"/>"
      + deps + "</dist>"));
  }

  @Test
  void wizardFromTheShellWalksItsStepsAndInstallsTheDistribution() throws Exception
  {
    String d = StandInHost.shell(host.adminView(), "command Commission next next back next next next next next next next next finish");
    // The stations step comes before the modules step in the chain.
    assertTrue(d.indexOf("label: Stations of the host") < d.indexOf("label: Modules of this computer"), d);
    assertTrue(d.contains("label: config Acme 1.0") && d.contains("[back/finish/cancel] > finish"), d);
    // Installing config brings its beta dependency onto the host and copies the one distribution
    // file in home/sw to the host's sw folder.
    assertTrue(Files.isRegularFile(dir.resolve("modules/beta-rt.jar")));
    assertTrue(Files.isRegularFile(dir.resolve("sw").resolve(home.resolve("sw").toFile().list()[0])));
  }

  @Test
  void aDistributionWithUnmetDependenciesGivesWayToALaterOneThatCanBeInstalled() throws Exception
  {
    // apps depends on zeta, which no module or distribution here provides.
    Files.write(home.resolve(dist("apps")), zip("dist.xml",
      "<dist name=\"apps\" vendor=\"Acme\" vendorVersion=\"1.0\" releaseDate=\"2024-01-01\"><dependency name=\"zeta\" vendor=\"Acme\" vendorVersion=\"1.0\"/></dist>"));
    String d = StandInHost.shell(host.adminView(), "command Commission next next next next next next next next next finish");
    // zeta is never offered, and config is still installed.
    assertTrue(d.contains("label: config Acme 1.0") && !d.contains("label: zeta 1.0 (Acme)"), d);
    assertTrue(Files.isRegularFile(dir.resolve(dist("config"))), d);
  }

  @Test
  void unlicensedCoreDistributionAndModuleAreNotInstalled() throws Exception
  {
    // Removing the config distribution leaves nre-core and the baja module as the candidates, and
    // without a licence both are refused.
    Files.delete(configDist(""));
    Files.write(home.resolve("modules/baja-rt.jar"), zip("META-INF/module.xml", "<module name=\"baja\" vendor=\"Tridium\" vendorVersion=\"4.10\" releaseDate=\"2024-01-01\"/>"));
    Files.write(home.resolve(dist("nre-core")), zip("dist.xml",
      "<dist name=\"nre-core\" vendor=\"Tridium\" vendorVersion=\"4.10\" releaseDate=\"2024-01-01\"/>"));
    Files.createDirectories(dir.resolve("defaults"));
    Files.writeString(dir.resolve("defaults/system.properties"), "");
    Files.writeString(dir.resolve("defaults/platform.bog"), "");
    String d = StandInHost.shell(host.adminView(), "command Commission next next next next \"select 0 0\" next next next next next finish");
    assertTrue(d.contains("label: Distribution 4.10 needs a licence") && d.contains("label: Nothing to change on the host"), d);
    assertFalse(Files.exists(dir.resolve("modules/baja-rt.jar")) || Files.exists(dir.resolve("sw")), d);
  }

  @Test
  void hostModuleVersionIsReadFromItsJar() throws Exception
  {
    // The host has m1 1.0 and this computer has 3.0, so the wizard has to read the host's version
    // from its jar to see that the newer one is needed.
    Files.write(dir.resolve("modules/m1-rt.jar"), zip("META-INF/module.xml", "<module name=\"m1\" vendor=\"Acme\" vendorVersion=\"1.0\"/>"));
    Files.write(home.resolve("modules/m1-rt.jar"), zip("META-INF/module.xml", "<module name=\"m1\" vendor=\"Acme\" vendorVersion=\"3.0\"/>"));
    configDist("<dependency name=\"m1\" vendor=\"Acme\" vendorVersion=\"3.0\"/>");
    String d = StandInHost.shell(host.adminView(), "command Commission next next next next next next next next next finish");
    assertTrue(d.contains("label: m1 Acme 3.0"), d);
    // Equal bytes show that the host's m1 jar was replaced by this computer's.
    assertArrayEquals(Files.readAllBytes(home.resolve("modules/m1-rt.jar")), Files.readAllBytes(dir.resolve("modules/m1-rt.jar")));
  }

  @Test
  void backToTheModulesKeepsTheChoice() throws Exception
  {
    String d = StandInHost.shell(host.adminView(), "command Commission next next next next \"select 0 0\" next back cancel yes");
    // Only the text after back is searched, so the list found must be the one shown on returning
    // to the modules step.
    assertTrue(d.substring(d.indexOf("> back")).contains("list: [beta Acme 1.1]"), d);
  }

  @Test
  void finishSyncsTimeAndSetsThePassPhrase() throws Exception
  {
    // type 0 fills the old pass phrase and type 1 the new one.
    String d = StandInHost.shell(host.adminView(), "command Commission \"tick Synchronize the hosts time with this computer\" next next next next next next next"
      + " \"type 0 Secret123\" \"type 1 Strong-Phrase-42\" next next finish");
    assertTrue(d.contains("label: Sync the host time with this computer: done") && d.contains("label: Set the system passphrase: done"), d);
    // The time sync writes a millis entry to etc/time.properties.
    assertTrue(Files.readString(dir.resolve("etc/time.properties")).contains("millis="));
    assertEquals("Strong-Phrase-42", Files.readString(dir.resolve("etc/systemPassphrase")));
  }

  @Test
  void newPlatformPasswordIsMaskedWhileTyped() throws Exception
  {
    String d = StandInHost.shell(host.adminView(), "command Commission next next next next next next next"
      + " \"type 0 Secret123\" \"type 1 Strong-Phrase-42\" next \"type 1 NewPlat-Pass9\" cancel yes");
    // Thirteen asterisks, one for each character of NewPlat-Pass9.
    assertTrue(d.contains("passwordField: *************"), d);
    assertFalse(d.contains("Field: NewPlat-Pass9"), d);
  }

  @Test
  void refusedPassPhraseShowsTheDaemonsMessage() throws Exception
  {
    String d = StandInHost.shell(host.adminView(), "command Commission next next next next next next next \"type 0 wrong\" \"type 1 Strong-Phrase-42\" next next finish");
    assertTrue(d.contains("label: Set the system passphrase: refused: The old pass phrase does not match"), d);
    // A refused phrase writes no systemPassphrase file.
    assertFalse(Files.exists(dir.resolve("etc/systemPassphrase")));
  }

  CommissioningWizardModel headless() throws Exception
  {
    // Built from a logged-in session without the shell, with an empty licence sync as its licence
    // selection.
    CommissioningWizardModel m = new CommissioningWizardModel(host.login(), false, DaemonSessionTaskListener.NULL_TASK_LISTENER);
    m.setLicenseSelection(new LicenseSelection("no licence", new LicenseSync<LicenseInfo>()));
    return m;
  }

  static BInstallable dist(String name, String vendor, String version, String releaseDate, String deps) throws Exception
  {
    // A null releaseDate leaves the attribute out, which the filter treats as unreleased software.
    return new BDistribution(name + ".dist", zip("dist.xml", "<dist name=\"" + name + "\" vendor=\"" + vendor + "\" vendorVersion=\"" + version + "\""
      + (releaseDate == null ? "" : " releaseDate=\"" + releaseDate + "\"") + ">" + deps + "</dist>"));
  }

  @Test
  void withoutLicenceTheCoreIsRefusedWhateverItsRelease() throws Exception
  {
    CommissioningWizardModel m = headless();
    // With no licence the core version cap is 0, and there is no maintenance expiration.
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
    // A dependency on the platform's nre-core part at 4.10 caps the config distribution at that
    // version, which is over the 0 cap, so it is refused.
    String nreDep = "<dependency name=\"nre-core-" + os + "\" type=\"install:NrePart\" vendor=\"Tridium\" vendorVersion=\"4.10\"/>";
    assertFalse(m.acceptInstallable(dist("config-" + os, "Acme", "1.0", "2024-01-01", nreDep)));
    assertTrue(m.acceptInstallable(dist("config-" + os, "Acme", "1.0", "2024-01-01", "")), "no runtime dependency: no cap");
    // Another name carries the same dependency yet passes, so the cap applies only to the
    // platform's configuration distribution.
    assertTrue(m.acceptInstallable(dist("other", "Acme", "1.0", "2024-01-01", nreDep)), "not the platform's configuration distribution");
  }
}
