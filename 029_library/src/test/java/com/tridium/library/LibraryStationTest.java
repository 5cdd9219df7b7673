/*
 * Tests the library service, its /library servlet and a box RPC call on a station booted from the
 * project's station file. station.home points at a temporary folder, so the repository lives under
 * home/library. Tests call BLibraryService directly, upload and download over HTTP with
 * TestStation.Client, and check the files the repository writes. station.home is put back after
 * all tests.
 */
package com.tridium.library;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.jetty.TestStation;
import com.tridium.sys.Boot;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.baja.file.BIFile;
import javax.baja.sys.BBoolean;
import javax.baja.util.BNameList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The library service and its servlet as the project's station file runs them, with the station home in a temporary folder. */
class LibraryStationTest
{
  static Path home;
  static String oldHome;
  static BLibraryService svc;

  @BeforeAll
  static void boot() throws Exception
  {
    oldHome = System.getProperty("station.home");
    home = Files.createTempDirectory("libhome");
    System.setProperty("station.home", home.toString());
    // TestStation.port is set here so that TestStation.Client and upload both reach this station's
    // web server.
    TestStation.port = TestStation.freePort();
    Path file = Files.createTempFile("station", ".txt");
    Files.writeString(file, Files.readString(Path.of("station/station.txt"))
      .replaceFirst("httpPort=loopback:\\d+", "httpPort=loopback:" + TestStation.port));
    Boot.boot(file.toFile());
    svc = BLibraryService.getService();
  }

  @AfterAll
  static void restore()
  {
    // Restores the earlier station.home, or clears it if there was none, so that later tests do
    // not see the temporary folder.
    if (oldHome == null) System.clearProperty("station.home"); else System.setProperty("station.home", oldHome);
  }

  /**
   * Builds a multipart/form-data body by hand: an optional file part, then the groupID com.acme,
   * artifactID app and version fields. A null fileName leaves the file part out. The body is
   * posted with a separate HttpClient, so the client's JSESSIONID is copied into a Cookie header.
   */
  static HttpResponse<String> upload(TestStation.Client c, String fileName, String content, String version) throws Exception
  {
    String b = "----g5bound";
    StringBuilder s = new StringBuilder();
    if (fileName != null)
      s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
        .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(content).append("\r\n");
    for (String[] f : new String[][] { { "groupID", "com.acme" }, { "artifactID", "app" }, { "version", version } })
      s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
    s.append("--").append(b).append("--\r\n");
    HttpRequest r = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestStation.port + "/library/restore"))
      .header("Content-Type", "multipart/form-data; boundary=" + b)
      .header("Cookie", "JSESSIONID=" + c.cookie("JSESSIONID"))
      .POST(HttpRequest.BodyPublishers.ofString(s.toString())).build();
    return HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void uploadThenDownloadThroughServlet() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    c.login("/library", "admin", "admin-demo");
    assertEquals(200, upload(c, "app.ntpl", "template one", "1.0.0").statusCode());
    // The group's dots become folders, and the file is named artifact-version.extension next to a
    // pom. For example, com.acme, app and 1.0.0 give library/com/acme/app/1.0.0/app-1.0.0.ntpl.
    assertTrue(Files.isRegularFile(home.resolve("library/com/acme/app/1.0.0/app-1.0.0.ntpl")));
    assertTrue(Files.isRegularFile(home.resolve("library/com/acme/app/1.0.0/app-1.0.0.pom")));
    assertTrue(svc.getArtifactVersions("com.acme", "app", "ntpl").contains("1.0.0"));

    HttpResponse<String> got = c.get("/library/download/com.acme/app-1.0.0.ntpl");
    assertEquals(200, got.statusCode());
    assertEquals("template one", got.body());
    // A download comes back as an attachment named after the stored file. An unknown version, or a
    // path containing "..", gives 404.
    assertEquals("attachment; filename=\"app-1.0.0.ntpl\"", got.headers().firstValue("Content-Disposition").orElse(""));
    assertEquals(404, c.get("/library/download/com.acme/app-9.9.ntpl").statusCode());
    assertEquals(404, c.get("/library/download/../app-1.0.0.ntpl").statusCode());
    // an upload with no file is refused
    assertEquals(400, upload(c, null, null, "1.0.1").statusCode());
  }

  @Test
  void uploadNamedLikeAStationFileLeavesThatFile() throws Exception
  {
    Files.writeString(home.resolve("notes.txt"), "station notes");
    TestStation.Client c = new TestStation.Client();
    c.login("/library", "admin", "admin-demo");
    // The upload keeps only the extension of its file name, so notes.txt is stored as
    // app-3.0.0.txt inside the repository, and the station's own notes.txt is left unchanged.
    assertEquals(200, upload(c, "notes.txt", "uploaded notes", "3.0.0").statusCode());
    assertEquals("uploaded notes", Files.readString(home.resolve("library/com/acme/app/3.0.0/app-3.0.0.txt")));
    assertEquals("station notes", Files.readString(home.resolve("notes.txt")));
  }

  @Test
  void downloadBeforeTheFirstUploadIsNotFound() throws Exception
  {
    // the repository folder is made by the first artifact stored: none yet
    if (Files.exists(home.resolve("library")))
      try (Stream<Path> s = Files.walk(home.resolve("library"))) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    TestStation.Client c = new TestStation.Client();
    c.login("/library", "admin", "admin-demo");
    assertEquals(404, c.get("/library/download/com.acme/app-1.0.ntpl").statusCode());
    assertEquals(404, c.get("/library/download/x").statusCode());
  }

  /**
   * Writes the file under home/templates and resolves it through the station file system as a
   * "^templates/" path.
   */
  static BIFile source(String name, String content) throws Exception
  {
    Files.createDirectories(home.resolve("templates"));
    Files.writeString(home.resolve("templates").resolve(name), content);
    return javax.baja.file.BFileSystem.INSTANCE.findFile(new javax.baja.file.FilePath("^templates/" + name));
  }

  @Test
  void insertActionStoresMetadataThatSearchFinds() throws Exception
  {
    // The metadata names and values are paired by position, giving vendor=Acme and model=P-200.
    // searchOneProperty takes a pattern, so "^P-2" matches and "^X" does not. searchAllProperties
    // finds "Acm" inside a value.
    source("pump.ntpl", "pump");
    BLibraryInsertInfo info = new BLibraryInsertInfo();
    info.set(BLibraryInsertInfo.filepath, javax.baja.sys.BString.make("^templates/pump.ntpl"), null);
    info.set(BLibraryInsertInfo.groupId, javax.baja.sys.BString.make("com.pumps"), null);
    info.set(BLibraryInsertInfo.artifactId, javax.baja.sys.BString.make("pump"), null);
    info.set(BLibraryInsertInfo.version, javax.baja.sys.BString.make("3.1"), null);
    info.set(BLibraryInsertInfo.packaging, javax.baja.sys.BString.make("ntpl"), null);
    info.set(BLibraryInsertInfo.metadataNames, BNameList.make(new String[] { "vendor", "model" }), null);
    info.set(BLibraryInsertInfo.metadataValues, BNameList.make(new String[] { "Acme", "P-200" }), null);
    svc.insertArtifact(info);

    BLibraryCoordinates pump = BLibraryCoordinates.make("com.pumps", "pump", "ntpl", "3.1");
    assertEquals(BBoolean.TRUE, svc.invoke(BLibraryService.artifactExists, pump, null));
    assertEquals(BBoolean.FALSE, svc.invoke(BLibraryService.artifactExists, BLibraryCoordinates.make("com.pumps", "pump", "ntpl", "3.2"), null));
    assertEquals("P-200", svc.getArtifactProperty("com.pumps", "pump", "3.1", "model"));
    assertEquals("Acme", svc.getArtifactMetadata("com.pumps", "pump", "3.1", null).getString("vendor"));
    assertEquals(1, svc.searchOneProperty("model", "^P-2").size());
    assertEquals(0, svc.searchOneProperty("model", "^X").size());
    assertEquals("pump", svc.searchAllProperties("Acm").get(0).getArtifactId());
    // an unknown artifact has no metadata (and changing it does nothing)
    assertNull(svc.getArtifactMetadata("com.pumps", "none", "1.0", null));
    svc.setArtifactMetadata(Map.of("vendor", "X"), "com.pumps", "none", "1.0", null);

    // the source is deleted by the action; the repository keeps its copy
    svc.deleteArtifactSource(javax.baja.sys.BString.make("^templates/pump.ntpl"));
    assertFalse(Files.exists(home.resolve("templates/pump.ntpl")));
    assertTrue(svc.getArtifact(pump) != null);
  }

  @Test
  void latestVersionFollowsInsertAndRemove() throws Exception
  {
    // The latest of 1.0, 1.10 and 1.9 is 1.10, so versions compare segment by segment as numbers.
    // Compared as text, 1.9 would rank higher. After 1.10 is removed, 1.9 is the latest and still
    // holds the content it was inserted with, even though the source file was overwritten.
    for (String v : new String[] { "1.0", "1.10", "1.9" }) svc.insertArtifact(source("fan.ntpl", "fan " + v), "com.fans", "fan", "ntpl", v);
    assertEquals("fan-1.10.ntpl", svc.getLatestArtifact("com.fans", "fan", "ntpl").getFileName());
    svc.removeArtifact("com.fans", "fan", "ntpl", "1.10");
    assertEquals("fan-1.9.ntpl", svc.getLatestArtifact("com.fans", "fan", "ntpl").getFileName());
    assertFalse(svc.getArtifactVersions("com.fans", "fan", "ntpl").contains("1.10"));
    assertEquals(new String(svc.getLatestArtifact("com.fans", "fan", "ntpl").read(), StandardCharsets.UTF_8), "fan 1.9");
  }

  @Test
  void listAndMapPropertiesRoundTripAndAreSearched() throws Exception
  {
    svc.insertArtifact(source("valve.ntpl", "valve"), "com.valves", "valve", "ntpl", "2.0");
    BLibraryCoordinates valve = BLibraryCoordinates.make("com.valves", "valve", "ntpl", "2.0");
    // A list property and a list of maps both read back in order, with index 1 giving the outlet
    // entry, and search matches single elements of them.
    svc.addListPropertiesToArtifact(valve, Map.of("sizes", List.of("DN15", "DN20")));
    svc.addMapPropertiesToArtifact(valve, Map.of("ports", List.of(Map.of("name", "inlet"), Map.of("name", "outlet"))));
    assertEquals(List.of("DN15", "DN20"), svc.getArtifactListProperty("com.valves", "valve", "2.0", "sizes"));
    assertEquals("outlet", svc.getArtifactMapProperty("com.valves", "valve", "2.0", "ports").get(1).get("name"));
    assertEquals(1, svc.searchOneProperty("sizes", "DN20").size());
    assertEquals(1, svc.searchOneProperty("ports", "^outlet$").size());
  }

  @Test
  void brokenPomsDoNotStopSearch() throws Exception
  {
    svc.insertArtifact(source("damper.ntpl", "damper"), "com.dampers", "damper", "ntpl", "1.0");
    svc.addListPropertiesToArtifact(BLibraryCoordinates.make("com.dampers", "damper", "ntpl", "1.0"), Map.of("tags", List.of("fire")));
    // a pom that cannot be parsed, and one written without packaging or property types
    Path bad = home.resolve("library/com/broken/x/1.0");
    Files.createDirectories(bad);
    Files.writeString(bad.resolve("x-1.0.pom"), "<project><groupId>");
    Path plain = home.resolve("library/com/plain/y/1.0");
    Files.createDirectories(plain);
    Files.writeString(plain.resolve("y-1.0.pom"), "<project><groupId>com.plain</groupId><artifactId>y</artifactId>"
      + "<version>1.0</version><properties><tags>fire</tags></properties></project>");
    List<BLibraryCoordinates> found = svc.searchOneProperty("tags", "fire");
    assertEquals(2, found.size(), found.toString());
  }

  @Test
  void boxCallsListNewestVersionsAndLatestArtifact() throws Exception
  {
    // Versions 1.1 to 1.8 are stored. Asking about 1.8 returns 1.7 down to 1.3, which is five
    // entries. Asking about 0.1, which is not stored, returns six.
    for (int i = 1; i <= 8; ++i) svc.insertArtifact(source("gear.ntpl", "gear " + i), "com.gears", "gear", "ntpl", "1." + i);
    // the six newest, newest first, less the version asked about
    com.tridium.json.JSONArray versions = svc.getArtifactVersions("com.gears", "gear", "ntpl", "1.8", null);
    assertEquals(5, versions.length());
    assertTrue(versions.get(0).toString().contains("\"1.7\""), versions.get(0).toString());
    assertTrue(versions.get(4).toString().contains("\"1.3\""), versions.get(4).toString());
    assertEquals(6, svc.getArtifactVersions("com.gears", "gear", "ntpl", "0.1", null).length());
    assertTrue(svc.getLatestArtifact("com.gears", "gear", "ntpl", null).contains("\"1.8\""));
    // An artifact that does not exist gives the text "null" rather than a JSON object.
    assertEquals("null", svc.getLatestArtifact("com.gears", "none", "ntpl", null));
    assertTrue(svc.checkVersion("4.13.2", null));
    assertFalse(svc.checkVersion("4..1", null));
  }

  @Test
  void uploadWithAnInvalidVersionIsRefused() throws Exception
  {
    TestStation.Client c = new TestStation.Client();
    c.login("/library", "admin", "admin-demo");
    // A malformed version or an empty one is refused with 400, and no folder is made for it.
    assertEquals(400, upload(c, "bad.ntpl", "bad", "not a version!").statusCode());
    assertEquals(400, upload(c, "bad.ntpl", "bad", "").statusCode());
    assertFalse(Files.exists(home.resolve("library/com/acme/app/not a version!")));
  }

  @Test
  void metadataIsSetOverTheBoxOnlyWithWritePermission() throws Exception
  {
    svc.insertArtifact(source("tank.ntpl", "tank"), "com.tanks", "tank", "ntpl", "1.0");
    // The box RPC message calls setArtifactMetadata on the library service. The operator's call,
    // with the value changed to "Other", is refused with "Permission denied". The admin's call
    // returns a null result and stores vendor=Acme.
    String call = "{\"c\":\"sys\",\"s\":\"rpc\",\"d\":{\"o\":\"station:|slot:/Services/LibraryService\","
      + "\"m\":\"setArtifactMetadata\",\"a\":[{\"vendor\":\"Acme\"},\"com.tanks\",\"tank\",\"1.0\"]}}";
    com.tridium.box.BBoxWebSocketAcceptor.BoxWebSocket ws = new com.tridium.box.BBoxWebSocketAcceptor.BoxWebSocket();
    javax.baja.user.BUserService users = javax.baja.user.BUserService.getService();
    String refused = ws.dispatch(call.replace("Acme", "Other"), false, "127.0.0.1", new javax.baja.sys.BasicContext(users.getUser("operator"), "en"));
    assertTrue(refused.contains("Permission denied"), refused);
    assertEquals("{\"r\":null}", ws.dispatch(call, false, "127.0.0.1", new javax.baja.sys.BasicContext(users.getUser("admin"), "en")));
    assertEquals("Acme", svc.getArtifactProperty("com.tanks", "tank", "1.0", "vendor"));
  }
}
