/*
 * Runs the platform daemon's views and dialogs through the station shell against a daemon that
 * StandInHost starts, then checks the printed dump of labels or the files the daemon wrote. One
 * host serves every test in the class, so the properties, logs and module jars set up once in
 * start are shared by all of them. The shell keeps its open view between calls, and the licence
 * test relies on that when it issues commands in separate shell calls.
 */
package com.tridium.platDaemon.ui;

import static org.junit.jupiter.api.Assertions.*;
import static com.tridium.platDaemon.ui.StandInHost.shell;
import static com.tridium.platDaemon.ui.StandInHost.zip;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.tridium.install.BDependency;
import com.tridium.install.InstallableFilter;
import com.tridium.install.UnmeetableDependency;
import com.tridium.install.installable.BDistribution;
import javax.baja.file.BFileSystem;

/** The platform daemon views, dialogs and the commissioning wizard against the daemon stand-in. */
class PlatDaemonUiTest
{
  static StandInHost host;
  static Path dir, home;

  @BeforeAll
  static void start() throws Exception
  {
    // Set before any widget is built, so the views run without a display.
    System.setProperty("java.awt.headless", "true");
    host = new StandInHost("040");
    dir = host.dir;
    home = host.home;
    Files.createDirectories(dir.resolve("etc"));
    // Each segment has default, current, minimum and maximum values; the current values system 128
    // and heap 300 put the divider between heap and meta at 428, which the memory test drags.
    Files.writeString(dir.resolve("etc/nreMemory.properties"), "version=3\ntotalMemory=1024\n"
      + "heapSpace.default=256\nheapSpace.current=300\nheapSpace.minimum=128\nheapSpace.maximum=800\n"
      + "metaSpace.default=64\nmetaSpace.current=64\nmetaSpace.minimum=32\nmetaSpace.maximum=256\n"
      + "ramDisk.default=32\nramDisk.current=32\nramDisk.minimum=16\nramDisk.maximum=128\n"
      + "codeCache.default=32\ncodeCache.current=32\ncodeCache.minimum=16\ncodeCache.maximum=128\n"
      + "system.default=128\nsystem.current=128\nsystem.minimum=64\nsystem.maximum=512\n");
    Files.createDirectories(dir.resolve("var/slog"));
    Files.writeString(dir.resolve("var/slog/sloginfo"), "boot ok\n");
    Files.writeString(dir.resolve("var/slog/log1"), "first\n");
    Files.writeString(dir.resolve("var/slog/log2"), "second\n");
    // alpha depends on beta and baja, which the module view lists as its dependencies.
    Files.write(home.resolve("modules/alpha-rt.jar"), zip("META-INF/module.xml",
      "<module name=\"alpha\" vendor=\"Acme\" vendorVersion=\"1.2\" description=\"Alpha module\" releaseDate=\"2024-03-01\">"
      + "<dependency name=\"beta\" vendor=\"Acme\" vendorVersion=\"1.0\"/><dependency name=\"baja\" vendor=\"Tridium\" vendorVersion=\"4.0\"/></module>"));
    Files.write(home.resolve("modules/beta-rt.jar"), zip("META-INF/module.xml", "<module name=\"beta\" vendor=\"Acme\" vendorVersion=\"1.1\"/>"));
    Files.write(home.resolve("modules/baja-rt.jar"), zip("META-INF/module.xml", "<module name=\"baja\" vendor=\"Tridium\" vendorVersion=\"4.10\" releaseDate=\"2024-01-01\"/>"));
  }

  @AfterAll
  static void stop() throws Exception { host.close(); }

  @Test
  void moduleViewShowsTheModuleFile() throws Exception
  {
    String d = shell("view file:" + home.resolve("modules/alpha-rt.jar"));
    assertTrue(d.contains("agent: platDaemon:ModuleView") && d.contains("label: alpha-rt.jar"), d);
    assertTrue(d.contains("label: alpha") && d.contains("label: Acme 1.2") && d.contains("label: Alpha module") && d.contains("label: 2024-03-01"), d);
    assertTrue(d.contains("label: beta 1.0 (Acme)") && d.contains("label: baja 4.0 (Tridium)"), d);
  }

  static Path viewDist() throws Exception
  {
    // Rewritten on each call, so the tests that use it do not depend on each other's order.
    Path f = home.resolve("view-linux.dist");
    Files.write(f, zip("dist.xml", "<dist name=\"view\" vendor=\"Acme\" vendorVersion=\"2.0\" description=\"d\">"
      + "<part name=\"gamma\" vendor=\"Acme\" vendorVersion=\"2.0\"/><dependency name=\"zeta\" vendorVersion=\"1\"/>"
      + "<dependency name=\"alpha\" vendorVersion=\"1\"/><exclusion name=\"old\" vendorVersion=\"1\"/></dist>"));
    return f;
  }

  @Test
  void distributionViewShowsPartsAndSortedDependencies() throws Exception
  {
    String d = shell("view file:" + viewDist());
    // The file lists zeta before alpha, so alpha showing first proves the dependencies are sorted
    // by name.
    assertTrue(d.contains("agent: platDaemon:DistributionView") && d.indexOf("label: alpha 1") < d.indexOf("label: zeta 1"), d);
    assertTrue(d.contains("label: gamma (Acme 2.0)") && d.contains("label: old 1"), d);
  }

  @Test
  void distributionViewMarksUnmeetable() throws Exception
  {
    Path f = viewDist();
    // Index 0 is zeta, the first dependency in the file; a filter that accepts nothing makes it
    // unmeetable.
    BDependency zeta = new BDistributionFileReader(f).dist.getAllDependencies()[0];
    InstallableFilter refuse = i -> false;
    BDistributionView view = new BDistributionView(new UnmeetableDependency[] { new UnmeetableDependency(zeta, refuse) }, null);
    view.loadValue((javax.baja.sys.BObject)BFileSystem.INSTANCE.findFile(BFileSystem.INSTANCE.localFileToPath(f.toFile())), null);
    String d = view.dump();
    // The unmeetable dependency keeps its sorted place and gets a trailing asterisk, which a
    // footnote label explains.
    assertTrue(d.indexOf("label: alpha 1") < d.indexOf("label: zeta 1*"), d);
    assertTrue(d.contains("label: * No installable meets the dependency"), d);
  }

  /** Reads a distribution file. */
  static final class BDistributionFileReader
  {
    BDistributionFileReader(Path f) throws Exception { dist = new BDistribution(f.getFileName().toString(), Files.readAllBytes(f)); }
    final BDistribution dist;
  }

  @Test
  void nreMemoryPromptMovesLengthBetweenNeighboursAndSaves() throws Exception
  {
    // The slider's segments: system 128, heap 300, meta 64, ...; the divider between heap and meta is at 428.
    String d = shell(host.adminView(), "command \"Runtime Memory\" \"drag 0 428 300\" Save");
    // Dragging the divider from 428 to 300 moves 128 units: heap 300 − 128 = 172, meta 64 + 128 =
    // 192, and system stays 128.
    assertTrue(d.contains("label: 172") && d.contains("label: 192") && d.contains("[Reset/Save/Cancel] > Save"), d);
    String p = Files.readString(dir.resolve("etc/nreMemory.properties"));
    assertTrue(p.contains("heapSpace.current=172") && p.contains("metaSpace.current=192") && p.contains("system.current=128"), p);
  }

  @Test
  void systemLogDialogShowsAndRefreshesLogs() throws Exception
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // While the dialog shows the logs, log1 grows; then the user clicks Refresh.
    StandInHost.shell(new PrintStream(b, true, StandardCharsets.UTF_8)
    {
      @Override public void println(String x)
      {
        super.println(x);
        // log1 gains a line right after the shell echoes the Refresh click, so only a dialog that
        // reads the logs again can show third.
        if (x.endsWith("> click Refresh")) try { Files.writeString(dir.resolve("var/slog/log1"), "first\nthird\n"); } catch (Exception e) { throw new RuntimeException(e); }
      }
    }, host.adminView(), "command \"System Log\" \"click Refresh\" close");
    String d = b.toString(StandardCharsets.UTF_8);
    int refresh = d.indexOf("> click Refresh");
    // boot ok, first and second come from the first read, before the click; third appears only
    // after it.
    assertTrue(d.indexOf("boot ok") < refresh && d.indexOf("first") < refresh && d.indexOf("second") < refresh, d);
    assertTrue(d.indexOf("third") > refresh, d);
  }

  @Test
  void licenseManagerImportsExportsAndDeletes() throws Exception
  {
    // The licence carries the host's own id, read through a logged-in session, so it is written
    // for this host.
    String hostId = host.login().getHostProperties().getHostId();
    Path lic = home.resolve("acme.license");
    Files.writeString(lic, "<license vendor=\"Acme\" version=\"1.0\" hostId=\"" + hostId + "\" brandId=\"acmeBrand\" expiration=\"never\"><feature name=\"x\"/></license>");
    Path cert = home.resolve("acme.certificate");
    Files.writeString(cert, "<certificate vendor=\"Acme\"/>");
    String d = shell("view ip:127.0.0.1|platform:" + host.daemon.getPort() + " platDaemon:LicenseManager");
    assertTrue(d.contains("label: " + hostId), d);

    d = shell("command Import ok " + lic);
    // Import copies the licence into user/security/licenses on the host, and the list then shows
    // its brand id and vendor licence.
    assertTrue(Files.isRegularFile(dir.resolve("user/security/licenses/acme.license")));
    assertTrue(d.contains("label: acmeBrand") && d.contains("acme.license (Acme 1.0)"), d);

    shell("command Add " + cert);
    assertTrue(Files.isRegularFile(dir.resolve("user/security/licenses/certificates/acme.certificate")));

    // The licence picked by select 0 0 is what Export writes to out.lar.
    shell("select 0 0", "command Export " + home.resolve("out.lar"));
    assertTrue(Files.size(home.resolve("out.lar")) > 0);

    // yes answers the delete confirmation, after which the licence file is gone from the host.
    d = shell("command Delete yes");
    assertFalse(Files.exists(dir.resolve("user/security/licenses/acme.license")), d);
  }
}
