/*
 * Boots one station in a temporary Niagara home, seeded with a working copy of platform.bog and an
 * ntp.conf, and checks how the platform services load, save and read this machine. Other tests
 * drive the helpers directly: ntp.conf round trips for the QNX service, the link.cfg reader, the
 * STP priority enums, station path translation, and ZipArchive's backups and failure paths. All
 * tests share the station, which is stopped only after the last one, so changes one test makes to
 * a service stay for the others.
 */
package com.tridium.platform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.tridium.platform.archive.ZipArchive;
import com.tridium.platform.npsdk.BNtpPlatformServiceNpsdk;
import com.tridium.platform.posix.NtpConfUtil;
import com.tridium.platform.qnx.BNtpPlatformServiceQnx;
import com.tridium.platform.tcpip.BTcpIpPlatformService;
import com.tridium.platform.tcpip.link.BBridgePriority;
import com.tridium.platform.tcpip.link.BDaisyChainSettings;
import com.tridium.platform.tcpip.link.BIsolatedLinkSettings;
import com.tridium.platform.tcpip.link.BLinkCfgHostSettings;
import com.tridium.platform.tcpip.link.BPortPriority;
import com.tridium.platform.tcpip.link.LinkCfgUtil;
import com.tridium.sys.Boot;
import com.tridium.sys.Nre;

/** The platform services as the station joins them: a station holding the platform start, on a home made here. */
class PlatformServicesTest
{
  /**
   * Shared by all tests and set once in boot().
   */
  static Path home;
  static BStation station;

  @BeforeAll
  static void boot() throws Exception
  {
    home = Files.createTempDirectory("platformHome");
    // Set before Boot.boot, so the files the platform services read and write land in the
    // temporary folder, where the tests later look for them.
    System.setProperty("niagara.home", home.toString());
    System.setProperty("niagara.user.home", home.resolve("user").toString());
    Files.createDirectories(home.resolve("defaults"));
    Files.createDirectories(home.resolve("user/etc"));
    // Only the .working copy is written, and the first test expects boot to have produced
    // platform.bog from it. The system service is stored with flag value 4, and the NTP service is
    // stored without flags.
    Files.writeString(home.resolve("defaults/platform.bog.working"), "<bajaObjectGraph version=\"1.0\">"
      + "<p m=\"platform=platform\" t=\"platform:PlatformServiceContainer\">"
      + "<p n=\"SystemPlatformServiceLinux\" t=\"platform:SystemPlatformServiceLinux\" f=\"4\"/>"
      + "<p n=\"NtpPlatformServiceNpsdk\" t=\"platform:NtpPlatformServiceNpsdk\"/></p></bajaObjectGraph>");
    // the service's path is fixed when its class is first loaded (by whichever station booted first)
    Files.createDirectories(Path.of(BNtpPlatformServiceNpsdk._NTP_CONF_PATH).getParent());
    // The first line turns NTP on, and panic 600 is the value the NTP test expects after loading.
    // Of the two server lines, that test expects exactly one time server entry.
    Files.writeString(Path.of(BNtpPlatformServiceNpsdk._NTP_CONF_PATH), "#ntpEnabled true\nserver a.example iburst\nserver 127.127.1.0\ntinker panic 600\n");
    Path file = home.resolve("station.txt");
    Files.writeString(file, "/ baja:Station stationName=test\n/Services baja:ServiceContainer\n/Services/Platform sys:PlatformHost\n");
    station = Boot.boot(file.toFile());
  }

  @AfterAll
  static void stop() { station.stop(); }

  /**
   * Resolves a service by its slot path under the station's PlatformServices container.
   */
  static BComponent service(String name) { return (BComponent)BOrd.make("slot:/Services/PlatformServices/" + name).get(station); }

  @Test
  void bootstrapLoadsTheWorkingCopyAndAddsValidServices()
  {
    // platform.bog can exist only if boot turned the working copy into the real file.
    assertTrue(Files.exists(home.resolve("defaults/platform.bog")));
    BPlatformServiceContainer c = (BPlatformServiceContainer)Sys.getService(BPlatformServiceContainer.TYPE);
    assertNotNull(c.get("NtpPlatformServiceNpsdk"));
    // TcpIpPlatformService was not in the bog, so finding it here shows that boot added it.
    assertNotNull(c.get("TcpIpPlatformService"), "valid and unlicensed-free service added");
    // The service was stored with 4 in the bog, so a zero result shows the bit was cleared after
    // the station started.
    assertEquals(0, c.getFlags(c.getProperty("SystemPlatformServiceLinux")) & 4, "station-started hook clears flag 4");
  }

  @Test
  void saveWritesTheContainerBackWithABackup() throws Exception
  {
    BComponent sys = service("SystemPlatformServiceLinux");
    // The count is changed through a shell set command and then saved by invoking the action. The
    // bog text, a platform-1.bog backup and the platform's own count must all reflect 7.
    Boot.command("set /Services/PlatformServices/SystemPlatformServiceLinux stationSaveBackupCount 7", System.out);
    sys.invoke(sys.getAction("savePlatformServiceProperties"), null, null);
    assertTrue(Files.readString(home.resolve("defaults/platform.bog")).contains("n=\"stationSaveBackupCount\" v=\"7\""));
    assertTrue(Files.exists(home.resolve("defaults/platform-1.bog")));
    assertEquals(7, ((BPlatform)Nre.getPlatform()).getStationSaveBackupCount());

    File f = home.resolve("safe/x.txt").toFile();
    // The safe folder doesn't exist yet, so this also checks that the save creates it, and that no
    // .working file is left behind.
    BPlatformService.powerSafeSave("abc".getBytes(), f.getPath());
    assertEquals("abc", Files.readString(f.toPath()));
    assertFalse(new File(f.getPath() + ".working").exists());
  }

  @Test
  void resourcesComeFromThisMachineThroughTheSystemService() throws Exception
  {
    BPlatform p = (BPlatform)Nre.getPlatform();
    p.poll();
    // Memory use must be positive and at most the total, and checkForStationFault is expected to
    // return null on this machine.
    assertTrue(p.getTotalMemory() > 0 && p.getMemoryUsage() > 0 && p.getMemoryUsage() <= p.getTotalMemory());
    assertNull(p.checkForStationFault());
    BSystemPlatformService sys = (BSystemPlatformService)service("SystemPlatformServiceLinux");
    assertTrue(sys.getNumCpus() > 0);
    assertTrue(sys.getFilesystemAttributes().getChildren(BFilesystemAttributes.class)[0].getTotalSpace() > 0);
    // The poll action must complete without throwing.
    sys.invoke(BPlatformService.poll, null, null);
  }

  @Test
  void npsdkNtpServiceLoadsAndSavesNtpConf() throws Exception
  {
    BNtpPlatformServiceNpsdk ntp = (BNtpPlatformServiceNpsdk)service("NtpPlatformServiceNpsdk");
    // Forces the load from the ntp.conf written in boot(), where the ntpEnabled comment line sets
    // enabled.
    ntp.checkPropertiesLoaded();
    assertTrue(ntp.getEnabled());
    assertEquals(600, ntp.getPanic());
    assertEquals(1, ntp.getTimeServers().getPropertyCount());
    ntp.setPanic(900);
    ntp.savePlatformServiceProperties();
    // Saving must write the new panic value back into the tinker line.
    assertTrue(Files.readString(Path.of(BNtpPlatformServiceNpsdk._NTP_CONF_PATH)).contains("tinker panic 900"));
  }

  @Test
  void networkSettingsReadThisMachineAndSaveHostsFile() throws Exception
  {
    BTcpIpPlatformService tcp = (BTcpIpPlatformService)service("TcpIpPlatformService");
    tcp.checkPropertiesLoaded();
    assertTrue(tcp.getSettings().getAdapters().getChildComponents().length > 0);
    tcp.getSettings().setHostFileContents("127.0.0.1 here\n");
    tcp.savePlatformServiceProperties();
    // The hosts file is saved under the temporary home's etc folder, next to network.xml, which
    // holds the adapter XML.
    assertEquals("127.0.0.1 here\n", Files.readString(home.resolve("etc/hosts")));
    assertTrue(Files.readString(home.resolve("etc/network.xml")).contains("<adapter "));
    String os = System.getProperty("os.name");
    try
    {
      // os.name is switched to a Windows value, and under it a 16-character name must fail with
      // the lexicon's invalidHostName text. The finally block restores the real value for the
      // other tests.
      System.setProperty("os.name", "Windows 10");
      tcp.getSettings().setHostName("a-name-of-16-chr");
      assertEquals(javax.baja.util.Lexicon.make("platform").getText("TcpIpHostSettings.invalidHostName"),
        assertThrows(javax.baja.sys.BajaRuntimeException.class, tcp::savePlatformServiceProperties).getMessage());
    }
    finally { System.setProperty("os.name", os); }
  }

  @Test
  void pathTableForBothLayouts()
  {
    FilePath p = new FilePath("^a/b");
    // Worked example for station demo: "^a/b" becomes ~stations/demo/shared/a/b with true and
    // !stations/demo/a/b with false. "^^a" leaves out the shared folder and gives
    // ~stations/demo/a.
    assertEquals("~stations/demo/shared/a/b", SystemFilePaths.translateStationPath(p, "demo", true).toString());
    assertEquals("!stations/demo/a/b", SystemFilePaths.translateStationPath(p, "demo", false).toString());
    assertEquals("~stations/demo/a", SystemFilePaths.translateStationPath(new FilePath("^^a"), "demo", true).toString());
    assertEquals("!lib/platform.bog", SystemFilePaths.getPlatformBogPath(false).toString());
  }

  @Test
  void ntpConfRoundTrip() throws Exception
  {
    BNtpPlatformServiceQnx a = new BNtpPlatformServiceQnx();
    // Every boolean and a panic of 0 are set, so each one has to be read back from the file and
    // not left at a default.
    a.setEnabled(true); a.setSyncAtBoot(true); a.setPanic(0); a.setLocalBackup(true); a.setStatistics(true); a.setNtp(false);
    a.getTimeServers().sync(new String[] { "server a.example iburst", "peer b.example" });
    String conf = home.resolve("qnx-ntp.conf").toString();
    NtpConfUtil.saveToFile(a, conf);
    BNtpPlatformServiceQnx b = new BNtpPlatformServiceQnx();
    // b starts with panic 77 and localBackup false, so the checks can only pass if the load
    // overwrote them from the file.
    b.setPanic(77); b.setLocalBackup(false);
    NtpConfUtil.loadFromFile(b, conf);
    assertTrue(b.getEnabled() && b.getSyncAtBoot() && b.getLocalBackup() && b.getStatistics() && !b.getNtp());
    assertEquals(0, b.getPanic());
    assertEquals(2, b.getTimeServers().getPropertyCount());
  }

  @Test
  void ntpConfQnxPanicOf1000SurvivesSaveAndLoad() throws Exception
  {
    BNtpPlatformServiceQnx a = new BNtpPlatformServiceQnx();
    a.setPanic(1000);
    String conf = home.resolve("qnx-panic-ntp.conf").toString();
    NtpConfUtil.saveToFile(a, conf);
    BNtpPlatformServiceQnx b = new BNtpPlatformServiceQnx();
    NtpConfUtil.loadFromFile(b, conf);
    // A panic of 1000 must come back unchanged after a save and a load.
    assertEquals(1000, b.getPanic());
  }

  @Test
  void linkCfgGrammar() throws Exception
  {
    BLinkCfgHostSettings s = new BLinkCfgHostSettings();
    // The [other] block repeats hello_time 9, and the stp values must come only from the [stp]
    // block.
    LinkCfgUtil.linkCfgToSettings(s, in("mode daisychain\n[stp]\nenabled true\nbridge_priority 61440\nport_priority1 32\nhello_time 3\n[other]\nhello_time 9\n"));
    BDaisyChainSettings d = (BDaisyChainSettings)s.getLinkModeSettings();
    assertTrue(d.getIsDaisyChainEnabled() && d.getIsStpEnabled());
    // Priority ordinals are the priority values as written, here 61440 and 32.
    assertEquals(61440, d.getBridgePriority().getOrdinal());
    assertEquals(32, d.getPortPriority1().getOrdinal());
    assertEquals(3, d.getHelloTime().getSeconds(), "a later block does not change stp");
    // Parsing into the same settings a second time replaces the mode object. Standard mode yields
    // isolated settings and ignores the [stp] lines.
    LinkCfgUtil.linkCfgToSettings(s, in("mode standard\n[stp]\nenabled true\n"));
    assertTrue(((BIsolatedLinkSettings)s.getLinkModeSettings()).getIsIsolatedEnabled());
  }

  @Test
  void linkCfgModeLineWithoutValueAsTheWriterWritesIt() throws Exception
  {
    BLinkCfgHostSettings s = new BLinkCfgHostSettings();
    // A mode line with nothing after it gives isolated settings that are not enabled.
    LinkCfgUtil.linkCfgToSettings(s, in("mode \n"));
    assertFalse(((BIsolatedLinkSettings)s.getLinkModeSettings()).getIsIsolatedEnabled());
  }

  @Test
  void prioritiesFromIntsAndTags()
  {
    // Looking up by ordinal and by tag must return the very same constant.
    assertSame(BBridgePriority.make(28672), BBridgePriority.make("bridgePriority28672"));
    assertEquals(16, BBridgePriority.make(0).getRange().getOrdinals().length);
    // There are sixteen bridge levels, each a multiple of 4096, so 5000 matches none of them and
    // is rejected.
    for (int o : BBridgePriority.make(0).getRange().getOrdinals()) assertEquals(0, o % 4096);
    assertThrows(IllegalArgumentException.class, () -> BBridgePriority.make(5000));
    assertEquals("portPriority240", BPortPriority.make(240).getTag());
  }

  @Test
  void zipArchiveRotatesBackupsAndUnzipRecoversWorkingFile() throws Exception
  {
    Path dir = Files.createDirectories(home.resolve("zip"));
    Files.writeString(dir.resolve("f.txt"), "one");
    // Three writes with a backup count of 1 must leave b-1.zip but never b-2.zip.
    for (int i = 0; i < 3; ++i)
    {
      ZipArchive z = new ZipArchive(dir.toString(), "b.zip", 1);
      z.writeFile(dir.resolve("f.txt").toFile(), "/sub/f.txt");
      z.close();
    }
    assertTrue(Files.exists(dir.resolve("b-1.zip")));
    assertFalse(Files.exists(dir.resolve("b-2.zip")), "at most one backup");
    // With only b.zip.working left, unzip must still find the archive under that name and extract
    // /sub/f.txt to out/sub/f.txt.
    Files.move(dir.resolve("b.zip"), dir.resolve("b.zip.working"));
    ZipArchive.unzip(dir.toString(), "b.zip", dir.resolve("out").toString());
    assertEquals("one", Files.readString(dir.resolve("out/sub/f.txt")));
  }

  @Test
  void zipArchiveInAMissingFolderFailsToTheCaller()
  {
    // The constructor itself must throw when the target folder is missing.
    assertThrows(javax.baja.sys.BajaRuntimeException.class, () -> new ZipArchive(home.resolve("zipNoFolder/x").toString(), "b.zip", 1));
  }

  @Test
  void zipArchiveWriteOnAFullDiskFailsToTheCaller() throws Exception
  {
    Path dir = Files.createDirectories(home.resolve("zipFullWrite"));
    Files.writeString(dir.resolve("f.txt"), "one");
    // b.zip.working links to /dev/full, where every write fails for lack of space, so writeFile
    // must report that failure as a BajaRuntimeException.
    Files.createSymbolicLink(dir.resolve("b.zip.working"), Path.of("/dev/full"));
    ZipArchive z = new ZipArchive(dir.toString(), "b.zip", 1);
    assertThrows(javax.baja.sys.BajaRuntimeException.class, () -> z.writeFile(dir.resolve("f.txt").toFile(), "f.txt"));
  }

  @Test
  void zipArchiveCloseOnAFullDiskFailsToTheCaller() throws Exception
  {
    Path dir = Files.createDirectories(home.resolve("zipFullClose"));
    // Same setup with nothing written: close alone must still throw.
    Files.createSymbolicLink(dir.resolve("b.zip.working"), Path.of("/dev/full"));
    ZipArchive z = new ZipArchive(dir.toString(), "b.zip", 1);
    assertThrows(javax.baja.sys.BajaRuntimeException.class, z::close);
  }

  /**
   * Converts the text to bytes in the platform's default charset, which is enough because the
   * link.cfg samples are ASCII.
   */
  static ByteArrayInputStream in(String s) { return new ByteArrayInputStream(s.getBytes()); }
}
