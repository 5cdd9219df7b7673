/*
 * Makes a real PKCS12 keystore with the JDK's keytool, points the web keystore system properties
 * at it, and boots a station whose security service holds one certificate entry, for alias server.
 * Tests then check the expiry point, the record of where aliases are used and the permissions
 * report on that station. The properties are set before the boot and cleared in stop after the
 * station halts.
 */
package com.tridium.security;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.baja.naming.BOrd;
import javax.baja.role.BIRole;
import javax.baja.role.BRoleService;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The security service, certificate expiry and the permissions report on a booted station. */
class SecurityServiceTest
{
  @TempDir static Path dir;
  static BStation station;
  static BSecurityService service;

  @BeforeAll
  static void boot() throws Exception
  {
    File ks = dir.resolve("ks.p12").toFile();
    // Valid for 30 days, which the expiry test below relies on.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "server",
      "-keyalg", "RSA", "-validity", "30", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit",
      "-dname", "CN=localhost").inheritIO().start();
    assertEquals(0, p.waitFor());
    System.setProperty("web.keystore", ks.getPath());
    System.setProperty("web.keystore.password", "changeit");
    File f = dir.resolve("station.txt").toFile();
    // op may read and write category 1 but only read category 2; admin has everything on both.
    // Plant is in category 2, so ann, an op, can read it but not write it.
    Files.writeString(f.toPath(), String.join("\n", "/ baja:Station stationName=sec", "/Services baja:ServiceContainer",
      "/Services/RoleService baja:RoleService",
      "/Services/RoleService/op baja:Role permissions=1=rw;2=r",
      "/Services/RoleService/admin baja:Role permissions=1=rwiRWI;2=rwiRWI",
      "/Services/CategoryService baja:CategoryService",
      "/Services/CategoryService/a baja:Category index=1", "/Services/CategoryService/b baja:Category index=2",
      "/Services/UserService baja:UserService", "/Services/UserService/ann baja:User roles=op",
      "/Services/SecurityService nss:SecurityService",
      "/Services/SecurityService/certificates/server nss:CertificateInfo alias=server",
      "/Plant baja:Folder", "/Plant/categories baja:CategoryMask 2"));
    station = Boot.boot(f);
    service = (BSecurityService)Sys.getService(BISecurityService.TYPE);
  }

  @AfterAll
  static void stop()
  {
    station.stop();
    Sys.setStation(null, false);
    System.clearProperty("web.keystore");
    System.clearProperty("web.keystore.password");
  }

  @Test
  void expiryCountsDaysAndRecoversFromAFault()
  {
    BCertificateInfo info = service.getCertificates().getCertificates()[0];
    BCertificateExpiryPoint pt = info.getExpiry();
    // The check accepts 29 or 30 so it does not depend on how the part day is counted.
    assertTrue(pt.getNumeric() >= 29 && pt.getNumeric() <= 30, "days " + pt.getNumeric());
    assertTrue(pt.getOut().getStatus().isOk());
    info.setAlias("nothere");
    // An alias missing from the keystore faults the point and names the alias in the cause.
    assertTrue(pt.getOut().getStatus().isFault());
    assertTrue(pt.getFaultCause().contains("nothere"), pt.getFaultCause());
    info.setAlias("server");
    assertFalse(pt.getOut().getStatus().isFault(), "a later success clears the fault");
    assertEquals("", pt.getFaultCause());
    info.setAlias("");
    // An empty alias disables the point rather than faulting it.
    assertTrue(pt.getOut().getStatus().isDisabled());
    info.setAlias("server");
  }

  /**
   * A plain object implementing the interface, not a station component; the alias property is
   * added only when one is given, as BSecurityInfo expects.
   */
  static class Source implements BISecurityInfoSource
  {
    final BSecurityInfo info = new BSecurityInfo();
    Source(String name, String alias)
    {
      info.set(BSecurityInfo.sourceName, BString.make(name));
      info.set(BSecurityInfo.hyperlink, BOrd.make("station:|slot:/" + name));
      if (alias != null) info.add("alias", BString.make(alias));
    }
    public BSecurityInfo getSecurityInfo() { return info; }
    public javax.baja.sys.Type getType() { return BISecurityInfoSource.TYPE; }
  }

  @Test
  void anAliasWithAHyphenGetsItsEntry()
  {
    BCertificateInfo info = service.getCertificates().getOrAddCertificate("tls-server");
    // Removed again so the register test's count of two certificates holds whatever order the
    // tests run in.
    service.getCertificates().remove(info);
    assertEquals("tls-server", info.getAlias());
  }

  @Test
  void registerRecordsWhereAnAliasIsUsed()
  {
    Source web = new Source("Web", "server"), fox = new Source("Fox", "client"), none = new Source("Plain", null);
    service.register(web);
    // Registering the same source twice still records its ord once.
    service.register(web);
    service.register(fox);
    // A source with no alias property adds no certificate entry, so the count below is server plus
    // the new client.
    service.register(none);
    BCertificateInfo server = service.getCertificates().getOrAddCertificate("server");
    assertEquals(1, server.getUsedIn().getChildren(BOrd.class).length, "registered once");
    BCertificateInfo client = service.getCertificates().getOrAddCertificate("client");
    assertEquals(BOrd.make("station:|slot:/Fox"), client.getUsedIn().getChildren(BOrd.class)[0]);
    assertEquals(2, service.getCertificates().getCertificates().length);
    service.unregister(web);
    assertEquals(0, server.getUsedIn().getChildren(BOrd.class).length);
  }

  @Test
  void reportNamesTheRolesThatGrantEachPermission()
  {
    BPermissionsReport r = new BPermissionsReport();
    BPermissionsReport.RolePermissionSummary byCat = r.getRolesWhichGrantPermissionsOnCategories();
    BIRole op = BRoleService.getService().getRole("op"), admin = BRoleService.getService().getRole("admin");
    // OPERATOR_WRITE on category 1 is granted by op's rw and admin's full set; on category 2 op
    // has only r.
    assertEquals(List.of(op, admin), byCat.getRoles(1, BPermissions.make(BPermissions.OPERATOR_WRITE)));
    assertEquals(List.of(admin), byCat.getRoles(2, BPermissions.make(BPermissions.OPERATOR_WRITE)));

    BUser ann = (BUser)BOrd.make("station:|slot:/Services/UserService/ann").get(station);
    BIProtected plant = (BIProtected)BOrd.make("station:|slot:/Plant").get(station);
    // The report maps user to object to permission to the roles granting it.
    Map<BPermissions, java.util.ArrayList<BIRole>> onPlant = r.getPermissionsReport().permissionsReport.get(ann).get(plant);
    assertEquals(List.of(op), onPlant.get(BPermissions.make(BPermissions.OPERATOR_READ)));
    // The write entry is present but empty, as no role of ann's grants it.
    assertEquals(List.of(), onPlant.get(BPermissions.make(BPermissions.OPERATOR_WRITE)));

    station.get("Services").asComponent().add("report", new BPermissionsReport());
    // A report created inside the running station gives no result.
    assertNull(((BPermissionsReport)station.get("Services").asComponent().get("report")).getPermissionsReport(), "not while running");
  }
}
