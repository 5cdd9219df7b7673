/*
 * Makes and reads SHA-1 checksums for library artifacts. sha1Artifact hashes an artifact's file
 * into a temp .sha1 file and wraps it as a "sha1" sub-artifact that shares the artifact's
 * coordinates; deleteSha1TempFile removes that temp file afterwards. getSha1Hash reads a stored
 * checksum from the station's repository folder by coordinates. Failures are logged and give null.
 */
package com.tridium.library;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

import javax.baja.file.BIFile;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.util.artifact.SubArtifact;

/**
 * Encapsulates utilities related to SHA1 hash values
 */
public class Sha1Hash
{
  protected Sha1Hash() {}

  protected Artifact sha1Artifact(Artifact artifact)
  {
    try
    {
      File sha1File = File.createTempFile("sha1", ".sha1");
      // createTempFile has already made the empty file, so opening it with WRITE alone succeeds.
      try (BufferedWriter writer = Files.newBufferedWriter(sha1File.toPath(), StandardOpenOption.WRITE))
      {
        writer.write(generateSha1HashForFile(artifact.getFile()));
      }
      // Empty classifier and extension "sha1" tie the checksum to the same coordinates as the
      // hashed artifact.
      return new SubArtifact(artifact, "", "sha1", sha1File);
    }
    catch (Exception e)
    {
      logger.warning("Unable to create SHA1 file for " + artifact.getArtifactId());
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Compute the SHA-1 hash for the given file.
   * 
   * @param artifactFile The file to be hashed.
   * @return The SHA-1 hash for the given file.
   */
  private String generateSha1HashForFile(File artifactFile)
    throws IOException, NoSuchAlgorithmException
  {
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    StringBuilder sb = new StringBuilder();
    try (InputStream input = new FileInputStream(artifactFile))
    {
      byte[] buffer = new byte[8192];
      // The file is read in 8 KB blocks, so a file of any size is hashed without being loaded
      // whole.
      int len = input.read(buffer);

      while (len != -1)
      {
        sha1.update(buffer, 0, len);
        len = input.read(buffer);
      }

      byte[] sha1Bytes = sha1.digest();

      for (int i = 0; i < sha1Bytes.length; i++)
      {
        // Adding 0x100 forces three hex digits and substring(1) drops the first, giving two digits
        // per byte: 0x0a gives 10+256=266, "10a", "0a"; -1 gives 255+256=511, "1ff", "ff". The 20
        // digest bytes give 40 lowercase hex characters.
        sb.append(Integer.toString((sha1Bytes[i] & 0xff) + 0x100, 16).substring(1));
      }
    }

    return sb.toString();
  }

  protected static String getSha1Hash(BLibraryCoordinates coordinates)
  {
    // The repository sits in REPO_FOLDER under the station home and is looked up by group,
    // artifact and version with type "sha1".
    File repoBase = new File(Sys.getStationHome(), BLibraryService.REPO_FOLDER);

    LibraryRepository libraryRepository = new LibraryRepository(repoBase);
    BIFile sha1File = libraryRepository.getArtifact(coordinates.getGroupId(),
                                                    coordinates.getArtifactId(),
                                                    "sha1",
                                                    coordinates.getVersion());

    if (sha1File == null)
    {
      logger.warning(lex.getText("LibraryService.sha1NotResolved",
                                 new Object[] { coordinates.getArtifactId() + ".sha1" }));
      return null;
    }

    try
    {
      byte[] sha1Bytes = sha1File.read();

      // The bytes are decoded with the platform default charset and returned as they are, without
      // trimming.
      return new String(sha1Bytes);
    }
    catch (IOException e)
    {
      logger.warning(lex.getText("LibraryService.sha1ValueNotParsed", new Object[] { sha1File.toString() }));
    }

    return null;
  }

  protected static void deleteSha1TempFile(Artifact sha1Artifact)
  {
    File tempPomFile = sha1Artifact.getFile();
    if (tempPomFile.exists())
      tempPomFile.delete();
  }

  public static final Logger logger = Logger.getLogger("library");
  public static Lexicon lex = Lexicon.make("library");
}
