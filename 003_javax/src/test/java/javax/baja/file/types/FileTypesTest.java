/*
 * Checks which file type the file system gives a file, either by its extension or through the
 * extension's MIME type, and how the licence generator builds its files from the lib folder under
 * niagara.home. Each test writes one-character files into a JUnit temp directory and resolves
 * file: ords to them, either through the test station's shell, which prints the type name, or
 * directly as a BIFile.
 */
package javax.baja.file.types;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.file.util.LicenseGenerator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file types that the booted station's file system makes by extension, and the licence files. */
class FileTypesTest
{
  @TempDir Path dir;

  String shell(String line) throws Exception
  {
    com.tridium.jetty.TestStation.get();
    return com.tridium.jetty.TestStation.shell(line);
  }

  BIFile file(String name) throws Exception
  {
    // The file is written first, then its absolute path under the temp directory is resolved as a
    // file: ord and cast to BIFile.
    return (BIFile)BOrd.make("file:" + dir.resolve(write(name))).resolve().get();
  }

  @Test
  void typedFilesByExtension() throws Exception
  {
    assertEquals("file:CsvFile", shell("resolve file:" + dir.resolve(write("t.csv"))));
    assertEquals("text/csv", file("u.CSV").getMimeType());
    assertEquals("text/javascript", file("a.js").getMimeType());
    assertEquals("application/pdf", file("r.pdf").getMimeType());
    // font types are registered by their FileExt annotation
    assertEquals("font/woff2", file("f.woff2").getMimeType());
    assertEquals("font/ttf", file("f.ttf").getMimeType());
    // An extension with no registered type falls back to the plain baja:DataFile.
    assertEquals("baja:DataFile", shell("resolve file:" + dir.resolve(write("a.dat"))));
    assertEquals("x", new String(file("n.txt").read(), StandardCharsets.UTF_8));
  }

  @Test
  void typedFilesByTheMimeTypeOfTheExtension() throws Exception
  {
    assertEquals("file:ImageFile", shell("resolve file:" + dir.resolve(write("p.png"))));
    assertEquals("audio/*", file("s.mp3").getMimeType());
    assertEquals("video/*", file("v.mp4").getMimeType());
    assertEquals("application/*", file("z.zip").getMimeType());
  }

  /**
   * Returns the bare name, so callers resolve it against the temp directory themselves.
   */
  String write(String name) throws Exception { Files.writeString(dir.resolve(name), "x"); return name; }

  @Test
  void licenceAgreementJoinsBaseAndBrandText() throws Exception
  {
    // The two properties are saved so that the finally block can put them back for later tests.
    String home = System.getProperty("niagara.home"), brand = System.getProperty("niagara.brand");
    try
    {
      // With niagara.home at the temp directory, the generator reads lib from there, and the brand
      // acme selects the acmeLicenseAgreement.txt file written below.
      System.setProperty("niagara.home", dir.toString());
      System.setProperty("niagara.brand", "acme");
      Files.createDirectories(dir.resolve("lib"));
      BIFile none = LicenseGenerator.makeThirdPartyLicenses();
      // With no licence texts present, the third-party file still exists at this path and is
      // empty.
      assertEquals("/security/licenses/readmeLicenses.txt", none.getFilePath().toString());
      assertEquals(0, none.read().length);
      Files.writeString(dir.resolve("lib/licenseAgreement.txt"), "base");
      assertEquals("base", new String(LicenseGenerator.makeLicenseAgreement().read(), StandardCharsets.UTF_8));
      Files.writeString(dir.resolve("lib/acmeLicenseAgreement.txt"), "brand");
      BIFile both = LicenseGenerator.makeLicenseAgreement();
      // The base text comes first, then a newline, then the brand text.
      assertEquals("base\nbrand", new String(both.read(), StandardCharsets.UTF_8));
      assertEquals("text/plain", both.getMimeType());
    }
    finally
    {
      // An absent property is cleared rather than set, since System.setProperty rejects a null
      // value.
      if (home == null) System.clearProperty("niagara.home"); else System.setProperty("niagara.home", home);
      if (brand == null) System.clearProperty("niagara.brand"); else System.setProperty("niagara.brand", brand);
    }
  }
}
