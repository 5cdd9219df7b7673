/*
 * Keeps a Maven-layout artifact repository on local disk and works with it through Eclipse Aether.
 * Aether runs offline, and the list of remote repositories is empty. Writes go through
 * buildMainArtifact, which binds coordinates to a file, and then through generateSupportArtifacts,
 * which adds a pom and a sha1 artifact and installs all three. Reads find files with the session's
 * local repository manager, read properties from installed pom files, or walk the directory tree.
 * Every method shares the one RepositorySystem and session built by the constructor, and Aether
 * calls run inside AccessController.doPrivileged. Removal edits the version folders and
 * maven-metadata-local.xml files directly instead of going through Aether.
 */
package com.tridium.library;

import com.tridium.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.file.FilePath;
import javax.baja.nre.util.FileUtil;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.util.Lexicon;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.ArtifactType;
import org.eclipse.aether.artifact.ArtifactTypeRegistry;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.artifact.DefaultArtifactType;
import org.eclipse.aether.collection.CollectRequest;
import org.eclipse.aether.collection.CollectResult;
import org.eclipse.aether.connector.basic.BasicRepositoryConnectorFactory;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.aether.impl.DefaultServiceLocator;
import org.eclipse.aether.installation.InstallRequest;
import org.eclipse.aether.repository.LocalArtifactRequest;
import org.eclipse.aether.repository.LocalArtifactResult;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactDescriptorRequest;
import org.eclipse.aether.resolution.ArtifactDescriptorResult;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResult;
import org.eclipse.aether.resolution.VersionRangeRequest;
import org.eclipse.aether.resolution.VersionRangeResult;
import org.eclipse.aether.spi.connector.RepositoryConnectorFactory;
import org.eclipse.aether.spi.connector.transport.TransporterFactory;
import org.eclipse.aether.transport.file.FileTransporterFactory;
import org.eclipse.aether.transport.http.HttpTransporterFactory;
import org.eclipse.aether.util.artifact.DefaultArtifactTypeRegistry;
import org.eclipse.aether.util.graph.transformer.NoopDependencyGraphTransformer;
import org.eclipse.aether.util.version.GenericVersionScheme;
import org.eclipse.aether.version.InvalidVersionSpecificationException;
import org.eclipse.aether.version.Version;
import org.eclipse.aether.version.VersionScheme;

/**
 * insert, insertFromServlet and removeArtifact are synchronized on the instance, so they change
 * the repository one at a time. The read and property-update methods are not synchronized.
 */
public class LibraryRepository
{
  /**
   * The fields are assigned in dependency order. newRepositorySystemSession reads system,
   * localRepo and typeRegistry, so building the session before those three fields are set would
   * hand it nulls.
   */
  public LibraryRepository(File repoHome)
  {
    this.localRepo = new LocalRepository(repoHome.getAbsolutePath());
    this.typeRegistry = new DefaultArtifactTypeRegistry();
    this.versionScheme = new GenericVersionScheme();
    this.system = newRepositorySystem();
    this.session = newRepositorySystemSession();
    this.repositories = newRepositories();
  }

  /**
   * Registers the basic connector and the file and HTTP transporters with Maven's default service
   * locator, then asks it for a RepositorySystem. The error handler only logs a failed service
   * creation; it does not throw.
   */
  private RepositorySystem newRepositorySystem() {
    DefaultServiceLocator locator = MavenRepositorySystemUtils.newServiceLocator();
    locator.addService( RepositoryConnectorFactory.class, BasicRepositoryConnectorFactory.class );
    locator.addService( TransporterFactory.class, FileTransporterFactory.class );
    locator.addService( TransporterFactory.class, HttpTransporterFactory.class );

    // The lexicon message and the exception text are logged as two separate warnings, so the cause
    // still appears even when the lexicon key has no text.
    locator.setErrorHandler( new DefaultServiceLocator.ErrorHandler()
    {
      @Override
      public void serviceCreationFailed( Class<?> type, Class<?> impl, Throwable exception )
      {
        logger.warning(lex.getText("LibraryService.serviceCreationFailed"));
        logger.warning(exception.toString());
      }
    } );

    return locator.getService( RepositorySystem.class );
  }

  // no remote repositories are configured; resolution works against the local repository only
  private List<RemoteRepository> newRepositories()
  {
    List<RemoteRepository> repositories = new ArrayList<>();
    return repositories;
  }

  /**
   * Builds the session inside doPrivileged because creating the local repository manager touches
   * the file system under repoHome. If the privileged action throws, both warnings are logged and
   * null is returned, so the session field is then null.
   */
  private RepositorySystemSession newRepositorySystemSession( )
  {
    DefaultRepositorySystemSession newSession = null;
    try
    {
      newSession = AccessController.doPrivileged( (PrivilegedExceptionAction<DefaultRepositorySystemSession>) () ->
      {
        DefaultRepositorySystemSession ns = MavenRepositorySystemUtils.newSession( );

        // The local repository manager decides the on-disk layout, for example
        // groupId/artifactId/version/artifactId-version.ext, that install and find use.
        ns.setLocalRepositoryManager( system.newLocalRepositoryManager( ns, localRepo ) );
        // Offline mode stops any network access, so versions and artifacts resolve only from files
        // already in localRepo.
        ns.setOffline( true );
        // noop transformer doesn't do conflict resolution.  we use this so we can access every dependency
        ns.setDependencyGraphTransformer( new NoopDependencyGraphTransformer() );
        // This is the same DefaultArtifactTypeRegistry object kept in typeRegistry.
        // addArtifactType relies on that when it casts session.getArtifactTypeRegistry() back to
        // DefaultArtifactTypeRegistry, and types added there are seen by buildMainArtifact.
        ns.setArtifactTypeRegistry(typeRegistry);
        ns.setTransferListener( new ConsoleTransferListener( ) );
        ns.setRepositoryListener( new ConsoleRepositoryListener( ) );

        return ns;
      });
    }
    catch(PrivilegedActionException pae)
    {
      logger.warning(lex.getText("LibraryService.newRepoSessionFailed"));
      logger.warning(pae.getException().toString());
    }
    return newSession;
  }

  /**
   * Installs an uploaded artifact. The bytes are streamed into the file at path, that file is
   * installed into the repository together with a generated pom and sha1, and then the file at
   * path is deleted. Invalid version strings are skipped silently, apart from the warning
   * isValidVersionString logs. A PrivilegedActionException is rethrown with its cause, and any
   * other failure is wrapped in BajaRuntimeException.
   */
  public synchronized void insertFromServlet(InputStream stream, Path path, String groupId, String artifactId, String typeId, String version) throws BajaRuntimeException
  {
    // don't do anything if the version String is invalid
    if(!isValidVersionString(version))
      return;

    // resolve the new artifact from the given local file path and write the stream contents to it,
    // then install the artifact so the local file path is not stored
    try
    {
      AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {

        // The local path is turned into a FilePath here and back into a File inside
        // buildMainArtifact. The resulting artifact file is the same location as path, which is
        // the file that receives the stream.
        Artifact artifact = buildMainArtifact(BFileSystem.INSTANCE.localFileToPath(path.toFile()), groupId, artifactId, typeId, version);
        File file = artifact.getFile();
        FilePath resolvedFilePath = BFileSystem.INSTANCE.localFileToPath(file);
        BIFile resolvedFile = BFileSystem.INSTANCE.findFile(resolvedFilePath);
        // try-with-resources closes both the caller's stream and the output stream, so the caller
        // must not reuse stream afterwards.
        try (InputStream in = stream; OutputStream out = resolvedFile.getOutputStream())
        {
          FileUtil.pipe(in, out);
          out.flush();
        }

        Map<String, String> metadata = new HashMap<>();
        List<BLibraryCoordinates> EMPTY_LIST = new ArrayList<>(0);
        // An empty map and an empty list make generateSupportArtifacts write a pom with
        // coordinates only, because empty properties are skipped and the dependency loop does
        // nothing.
        generateSupportArtifacts(artifact, metadata, EMPTY_LIST);

        // Delete the local temp file as all data has been transferred to the artifact.
        file.delete();

        // The install has already copied the artifact into the repository, so deleting the file at
        // path before this point does not affect the stored copy.
        return null;
      });
    }
    catch(PrivilegedActionException pae)
    {
      throw new BajaRuntimeException(lex.getText("LibraryService.privilegedActionException"), pae.getException());
    }
    catch ( Exception e )
    {
      throw new BajaRuntimeException(lex.getText("LibraryService.insertArtifactFailed"), e);
    }
  }

  /**
   * Installs source under the given coordinates with a pom that carries properties and
   * dependencies. install copies source into the repository layout, and source itself stays where
   * it is.
   */
  public synchronized void insert(BIFile source, String groupId, String artifactId, String typeId, String version, Map<String, String> properties, List<BLibraryCoordinates> dependencies) throws BajaRuntimeException
  {
    // don't do anything if the version String is invalid
    if(!isValidVersionString(version))
      return;

    // copy the source file contents to the artifact so the source file path is not stored
    try
    {
      AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {

        // The artifact points at source's local file. The install step reads from that file, so
        // source must exist until generateSupportArtifacts returns.
        Artifact artifact = buildMainArtifact(source, groupId, artifactId, typeId, version);
        generateSupportArtifacts(artifact, properties, dependencies);

        return null;
      });
    }
    catch(PrivilegedActionException pae)
    {
      throw new BajaRuntimeException(lex.getText("LibraryService.privilegedActionException"), pae.getException());
    }
    catch ( Exception e )
    {
      throw new BajaRuntimeException(lex.getText("LibraryService.insertArtifactFailed"), e);
    }
  }

  // helper method for building and installing the pom and sha1 files which are required to resolve an artifact.
  private void generateSupportArtifacts(Artifact artifact, Map<String, String> properties, List<BLibraryCoordinates> dependencies) throws Exception
  {
    // generate the pom file and add any properties or dependencies
    Pom pom = Pom.createEmpty().initPom(artifact);

    // A null or empty map adds nothing. Otherwise addStringProperties returns the Pom to keep
    // using, which is why pom is reassigned.
    if (properties != null && !properties.isEmpty()) {
      pom = pom.addStringProperties(properties);
    }

    // A null dependency list is treated the same as an empty one. Each coordinate becomes a
    // dependency entry in the pom, and resolveDirect and resolveTransitive later read those
    // entries.
    if(dependencies != null) {
      for (BLibraryCoordinates coords : dependencies) {
        pom.addDependency(
          coords.getGroupId(),
          coords.getArtifactId(),
          coords.getPackaging(),
          coords.getVersion());
      }
    }

    // pomArtifact carries a temporary pom file. install copies it next to the main artifact so
    // that Aether can read the artifact descriptor later.
    Artifact pomArtifact = pom.pomArtifact();

    // generate a sha1 file that contains the hash of the artifact and may be used to verify the integrity of the artifact
    Sha1Hash sha1 = new Sha1Hash();
    // The sha1 artifact is derived from artifact and its file, so it must be built after the main
    // artifact's file holds its final contents.
    Artifact sha1Artifact = sha1.sha1Artifact(artifact);

    // install the artifact in the local repo
    InstallRequest installRequest = new InstallRequest();
    // All three artifacts go into one InstallRequest, so they are installed together into the same
    // version folder.
    installRequest.addArtifact(artifact).addArtifact(pomArtifact).addArtifact(sha1Artifact);

    // install copies the files into the local repository. The temporary pom and sha1 files are
    // needed only until this call returns.
    system.install(session, installRequest);

    // delete the temporary pom and sha1 files generated for installation
    Pom.deletePomTempFile(pomArtifact);
    // Deleting the temporary pom and sha1 files leaves only the installed copies in the
    // repository.
    Sha1Hash.deleteSha1TempFile(sha1Artifact);
  }

  /**
   * Finds the installed pom for coordinates, merges the list properties into it, and writes it
   * back over the same file. If no pom is found, a warning is logged and nothing changes.
   */
  public void addListPropertiesToArtifact(BLibraryCoordinates coordinates, Map<String, List<String>> properties)
  {
    BIFile pomFile = getArtifact(coordinates.getGroupId(), coordinates.getArtifactId(), "pom", coordinates.getVersion());
    if(pomFile == null)
    {
      logger.warning(lex.getText("LibraryService.artifactNotResolved", new Object[] {coordinates}));
      return;
    }
    // loadFromPomFile, addListProperties and regeneratePomFile are chained, so the file is
    // rewritten from the loaded contents plus the new properties.
    Pom.loadFromPomFile(pomFile).addListProperties(properties).regeneratePomFile(pomFile);
  }

  /**
   * Works the same way as addListPropertiesToArtifact, but each property value is a list of string
   * maps.
   */
  public void addMapPropertiesToArtifact(BLibraryCoordinates coordinates, Map<String, List<Map<String, String>>> properties)
  {
    BIFile pomFile = getArtifact(coordinates.getGroupId(), coordinates.getArtifactId(), "pom", coordinates.getVersion());
    if(pomFile == null)
    {
      logger.warning(lex.getText("LibraryService.artifactNotResolved", new Object[] {coordinates}));
      return;
    }
    Pom.loadFromPomFile(pomFile).addMapProperties(properties).regeneratePomFile(pomFile);
  }

  /**
   * Looks up one exact artifact in the local repository only. It returns the Baja file for it, or
   * null when the artifact is not available or any exception occurs; exceptions are printed, not
   * thrown.
   */
  public BIFile getArtifact(String groupId, String artifactId, String typeId, String version)
  {
    Artifact artifact = new DefaultArtifact(groupId, artifactId, typeId, version);
    LocalArtifactRequest artifactRequest = new LocalArtifactRequest( );
    artifactRequest.setArtifact( artifact );

    try
    {
      File resolvedFile = AccessController.doPrivileged((PrivilegedExceptionAction<File>) () -> {
        // find checks the local repository manager's records and files without downloading
        // anything. isAvailable is false when no usable file is present.
        LocalArtifactResult artifactResult = session.getLocalRepositoryManager().find(session, artifactRequest);
        if (!artifactResult.isAvailable()) {
          logger.fine(lex.getText("LibraryService.artifactNotResolved", new Object[]{artifact}));
          return null;
        }
        return artifactResult.getFile();
      });

      // null from the privileged block means the artifact was not found. It is passed straight
      // through so that callers such as the pom-property getters can fall back to defaults.
      if(resolvedFile == null)
        return null;

      FilePath resolvedFilePath = BFileSystem.INSTANCE.localFileToPath(resolvedFile);
      return BFileSystem.INSTANCE.findFile(resolvedFilePath);

    }
    catch(PrivilegedActionException pae)
    {
      // The wrapped exception is printed, and the method ends with null, so callers cannot tell a
      // failure from a missing artifact.
      pae.getException().printStackTrace();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Returns the file for the highest installed version of groupId:artifactId with the given type,
   * or null. It needs two steps: resolveVersionRange picks the version, then the local repository
   * manager locates that version's file.
   */
  public BIFile getLatestArtifact(String groupId, String artifactId, String typeId)
  {
    // "[0,)" is an open-ended range that starts at version 0, so every installed version is a
    // candidate. For example, installed 1.0, 1.2 and 2.0 give 2.0 as the highest.
    Artifact artifact = new DefaultArtifact(groupId, artifactId, typeId, "[0,)");
    VersionRangeRequest rangeRequest = new VersionRangeRequest();
    rangeRequest.setArtifact(artifact);
    rangeRequest.setRepositories(repositories);

    try
    {
      File resolvedFile = AccessController.doPrivileged((PrivilegedExceptionAction<File>) () -> {

        // With the session offline and no remote repositories, the versions come from local
        // repository data for this groupId:artifactId.
        VersionRangeResult rangeResult = system.resolveVersionRange(session, rangeRequest);

        Version newestVersion = rangeResult.getHighestVersion();
        if (newestVersion == null)
        {
          logger.warning(lex.getText("LibraryService.versionsNotResolved", new Object[]{artifact.getGroupId(), artifact.getArtifactId() }));
          return null;
        }

        Artifact newestArtifact = new DefaultArtifact(groupId, artifactId, typeId, newestVersion.toString());
        LocalArtifactRequest artifactRequest = new LocalArtifactRequest();
        artifactRequest.setArtifact(newestArtifact);
        artifactRequest.setRepositories(repositories);

        // The highest version can be listed and still have no file of this type, for example when
        // only its pom is present. That case logs a warning and returns null.
        LocalArtifactResult artifactResult = session.getLocalRepositoryManager().find(session, artifactRequest);
        if (!artifactResult.isAvailable())
        {
          logger.warning(lex.getText("LibraryService.artifactVersionNotResolved", new Object[]{artifact.getGroupId(), artifact.getArtifactId()}));
          return null;
        }

        return artifactResult.getFile();
      });


      if(resolvedFile == null)
        return null;

      FilePath resolvedFilePath = BFileSystem.INSTANCE.localFileToPath(resolvedFile);
      return BFileSystem.INSTANCE.findFile(resolvedFilePath);

    }
    catch(PrivilegedActionException pae)
    {
      pae.getException().printStackTrace();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Removes one version. Its folder and files are deleted, then maven-metadata-local.xml is
   * rewritten without that version, or the metadata file is removed when no other version is left.
   * Nothing is deleted if the version does not parse as a Baja version or the folder is missing.
   */
  public synchronized void removeArtifact(String groupId, String artifactId, String typeId, String version)
  {
    // first delete the version folder for the artifact with matching version
    Artifact deleteArtifact = new DefaultArtifact(groupId, artifactId, typeId, version);
    // getVersionFolder returns whatever findFile gives for groupId/artifactId/version, which can
    // be null. That is why the null and isDirectory check comes before any deletion.
    BDirectory deleteFolder = (BDirectory)getVersionFolder(deleteArtifact);
    javax.baja.util.Version deleteVersion = javax.baja.util.Version.NULL;
    try
    {
      // The Baja Version is needed to compare against the release and version entries in the
      // metadata. A string that fails to parse stops the method before anything is deleted.
      deleteVersion = new javax.baja.util.Version(version);
    }
    catch (IllegalArgumentException e)
    {
      logger.warning(lex.getText("LibraryService.invalidVersionSpec", new Object[] {version}));
      return;
    }

    if(deleteFolder != null && deleteFolder.isDirectory())
    {
      logger.fine("Deleting artifact version folder " + deleteFolder.getFilePath().toString());
      try
      {
        // Each file in the version folder is deleted before the folder itself. Only one level is
        // listed, because installed version folders hold files directly.
        BIFile[] files = deleteFolder.listFiles();
        for(BIFile f : files)
          f.delete();
        deleteFolder.delete();
      }
      catch (IOException e)
      {
        logger.warning(lex.getText("LibraryService.deleteVersionFolderFailed", new Object[] {groupId, artifactId, version}));
      }

      // then remove the metadata entry for the deleted version.  if this is the only version, delete the metadata file as well
      BIFile metaFile = getMetadataFile(deleteArtifact);
      logger.fine("Removing entry in metadata file " + metaFile.getFilePath().toString());
      try
      {
        // The metadata file is parsed before it is deleted, so the release and version list are
        // still available when the new file is built.
        XElem metaXml = XParser.make(metaFile.getInputStream()).parse(true);
        javax.baja.util.Version releaseVersion = new javax.baja.util.Version(metaXml.elem("versioning").elem("release").text().toString());
        javax.baja.util.Version newReleaseVersion = releaseVersion;
        // If the deleted version was the release, the release starts over at ZERO, and the loop
        // below raises it to the highest remaining version.
        if(deleteVersion.compareTo(releaseVersion) == 0)
          newReleaseVersion = javax.baja.util.Version.ZERO;
        XElem[] metaVersions = metaXml.elem("versioning").elem("versions").elems("version");
        // The old file is removed before buildMetadataFile runs, because createMetadataFile makes
        // a new file at the same groupId/artifactId path.
        metaFile.delete();

        List<String> newVersions = new ArrayList<>();
        // With a single version entry, the deleted version was the only one, so deleting the file
        // above is the whole update.
        if(metaVersions.length > 1){// if there's only one version, we can just delete the metadata file as well
          for(XElem versionXml : metaVersions)
          {
            javax.baja.util.Version v = new javax.baja.util.Version(versionXml.text().string());
            if (v.compareTo(deleteVersion) != 0)
              newVersions.add(versionXml.text().string());
            // Example: versions 1.0, 1.2 and 2.0 with release 2.0, deleting 2.0. newVersions
            // becomes 1.0 and 1.2, and newReleaseVersion goes from ZERO to 1.0 and then to 1.2, so
            // the rebuilt file has release 1.2.
            if (deleteVersion.compareTo(releaseVersion) == 0 && v.compareTo(deleteVersion) != 0 && v.compareTo(newReleaseVersion) > 0)
              newReleaseVersion = v;
          }
          // The rebuilt metadata keeps the remaining versions in their original order and gets a
          // fresh lastUpdated stamp.
          buildMetadataFile(groupId, artifactId, typeId, newReleaseVersion.toString(), newVersions.toArray(new String[newVersions.size()]));
        }
      }
      catch(Exception e)
      {
        logger.warning(lex.getText("LibraryService.deleteMetadataEntryFailed", new Object[] {groupId, artifactId, version}));
      }
    }
    else
      logger.warning(lex.getText("LibraryService.deleteArtifactFailed", new Object[] {groupId, artifactId, version}));
  }

  /**
   * Lists every version found for groupId:artifactId in the open range "[0,)", as strings in the
   * order resolveVersionRange returns them. Any failure is printed and gives an empty list.
   */
  public List<String> getArtifactVersions(String groupId, String artifactId, String typeId)
  {
    Artifact artifact = new DefaultArtifact(groupId, artifactId, typeId, "[0,)");
    VersionRangeRequest rangeRequest = new VersionRangeRequest();
    rangeRequest.setArtifact(artifact);
    rangeRequest.setRepositories(repositories);

    try
    {
      List<String> versionList = AccessController.doPrivileged((PrivilegedExceptionAction<List<String>>)() -> {
        VersionRangeResult rangeResult = system.resolveVersionRange(session, rangeRequest);
        List<Version> versions = rangeResult.getVersions();
        List<String> versionStrings = new ArrayList<>();
        // Version.toString gives the version text used by the other lookups, so each string can be
        // passed back to getArtifact as-is.
        versions.forEach(version -> versionStrings.add(version.toString()));
        return versionStrings;
      });

      return versionList;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return new ArrayList<>();
    }

  }

  /**
   * Reads a property's metadata type from the installed pom. DEFAULT is returned when the pom is
   * not found.
   */
  public BArtifactMetadataType getArtifactPropertyType(String groupId, String artifactId, String version, String property)
  {
    BIFile pomFile = getArtifact(groupId, artifactId, "pom", version);
    if(pomFile == null)
      return BArtifactMetadataType.DEFAULT;
    return Pom.loadFromPomFile(pomFile).getPropertyType(property);
  }

  /**
   * Returns the property as a string, or "" when the pom for these coordinates is not installed.
   */
  public String getArtifactProperty(String groupId, String artifactId, String version, String property)
  {
    BIFile pomFile = getArtifact(groupId, artifactId, "pom", version);
    if(pomFile == null)
      return "";
    return Pom.loadFromPomFile(pomFile).getStringProperty(property);
  }

  /**
   * Returns the list property, or a new empty list when the pom is missing. Callers always receive
   * a list.
   */
  public List<String> getArtifactListProperty(String groupId, String artifactId, String version, String property)
  {
    BIFile pomFile = getArtifact(groupId, artifactId, "pom", version);
    if(pomFile == null)
      return new ArrayList<>();
    return Pom.loadFromPomFile(pomFile).getListProperty(property);
  }

  /**
   * Returns the property as a list of string maps, or a new empty list when the pom is missing.
   */
  public List<Map<String, String>> getArtifactMapProperty(String groupId, String artifactId, String version, String property)
  {
    BIFile pomFile = getArtifact(groupId, artifactId, "pom", version);
    if(pomFile == null)
      return new ArrayList<>();
    return Pom.loadFromPomFile(pomFile).getMapProperty(property);
  }

  /**
   * Walks the repository for pom files and collects the coordinates of each one that matches the
   * filters. If typeId is set, packaging must equal it. If pomPropertyName is set, only that
   * property is tested against the regular expression; otherwise any property that matches adds
   * the pom. Each coordinate is a copy taken from the loaded pom.
   */
  public List<BLibraryCoordinates> searchRepository(String groupId, String typeId, String pomPropertyName, String searchExpression)
  {
    File repoBase = localRepo.getBasedir();
    List<BLibraryCoordinates> artifactList= new ArrayList<>();
    // Compiling the expression before the walk makes an invalid regular expression throw
    // PatternSyntaxException at once, rather than from inside the file visitor.
    Pattern.compile(searchExpression);

    // A groupId narrows the walk to its folder. For example, "com.example" becomes
    // repoBase/com/example. If that folder does not exist, the whole repository is searched.
    if(groupId != null && groupId.length() > 0)
    {
      StringBuilder path = new StringBuilder(128);
      path.append(groupId.replace('.', '/'));
      File newBase = new File(repoBase, path.toString());
      if(newBase.exists() && newBase.isDirectory())
        repoBase = newBase;
    }

    try
    {
      Files.walkFileTree(repoBase.toPath(), new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) {

          String fileName = filePath.toFile().getName();
          // Only files whose extension is exactly "pom" are loaded. Jars, sha1 files and metadata
          // xml files are passed over.
          if (BajaFileUtil.getExtension(fileName).contentEquals("pom")) {
            FilePath pomFilePath = BFileSystem.INSTANCE.localFileToPath(filePath.toFile());
            BIFile pomFile = BFileSystem.INSTANCE.findFile(pomFilePath);
            Pom pom = Pom.loadFromPomFile(pomFile);

            // Perhaps getting a corrupt file
            if(pom == null || pom.coordinates == null)
              return FileVisitResult.CONTINUE;

            // Packaging is compared with contentEquals, so the typeId filter is case-sensitive and
            // must match exactly.
            String artifactType = pom.coordinates.getPackaging();
            // first check for any filters on the artifact type
            if (typeId == null || typeId.length() == 0 || artifactType.contentEquals(typeId))
            {
              // then if using a named property, check that property
              if (pomPropertyName != null && pomPropertyName.length() != 0)
              {
                // If the pom has no property with that name, m is whatever getProperty returns,
                // and searchMetadataValue switches on its type.
                BArtifactMetadata m = pom.getProperty(pomPropertyName);
                if(searchMetadataValue(m, searchExpression))
                  artifactList.add(pom.coordinates.copy());
              }
              // otherwise search all properties
              else // for each property check for a match with the search expression
              {
                // Once one property matches, the visitor returns right away, so each pom adds its
                // coordinates at most once.
                List<BArtifactMetadata> metadataList = pom.metadataList;
                for (BArtifactMetadata m : metadataList)
                {
                  if (searchMetadataValue(m, searchExpression))
                  {
                    artifactList.add(pom.coordinates.copy());
                    return FileVisitResult.CONTINUE;
                  }
                }
              }
            }
          }
          return FileVisitResult.CONTINUE;
        }
      });
    }
    catch (IOException e)
    {
      logger.warning(lex.getText("LibraryService.searchError"));
    }

    return artifactList;
  }

  /**
   * Walks the repository for xml files, treats each as Maven metadata, and adds the coordinates
   * loaded from the pom of its highest listed version. A file that fails to parse, or whose pom
   * does not load, is logged at SEVERE and skipped; the walk continues.
   */
  public List<BLibraryCoordinates> getAllLatestVersions() {
    File repoBase = localRepo.getBasedir();
    List<BLibraryCoordinates> artifactList = new ArrayList<>();

    // Look for all metadata files in library home
    try {
      Files.walkFileTree(repoBase.toPath(), new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) {
          String fileName = filePath.toFile().getName();
          // Every .xml file is tried. Files without the versioning/versions structure throw inside
          // the try block and are only logged.
          if (BajaFileUtil.getExtension(fileName).contentEquals("xml")) {
            FilePath xmlFilePath = BFileSystem.INSTANCE.localFileToPath(filePath.toFile());
            BIFile xmlFile = BFileSystem.INSTANCE.findFile(xmlFilePath);
            try {
              XElem metaXml = XParser.make(xmlFile.getInputStream()).parse(true);
              XElem[] versions = metaXml.elem("versioning").elem("versions").elems("version");

              if (versions == null || versions.length <= 0) {
                return FileVisitResult.CONTINUE;
              }

              // Get library coordinates of latest version
              javax.baja.util.Version latestVersion = new javax.baja.util.Version(versions[0].text().toString());
              // Keeps the highest version by Baja Version comparison, not list order. For example,
              // versions 1.10, 1.2 and 1.9 give 1.10.
              for (XElem x : versions) {
                javax.baja.util.Version v = new javax.baja.util.Version(x.text().toString());
                if (latestVersion.compareTo(v) == -1) {
                  latestVersion = v;
                }
              }

              String groupId = metaXml.elem("groupId").text().toString();
              String artifactId = metaXml.elem("artifactId").text().toString();

              // groupId and artifactId come from the metadata file's own elements, so the pom
              // lookup does not depend on where the file sits in the tree.
              BIFile file = getArtifact(groupId, artifactId, "pom", latestVersion.toString());
              BLibraryCoordinates coord = new BLibraryCoordinates().loadFromPom(file);
              artifactList.add(coord);

            } catch (Exception e) {
              logger.log(Level.SEVERE, e.toString());
            }
          }
          return FileVisitResult.CONTINUE;
        }
      });
    } catch (IOException e) {
      logger.warning(lex.getText("LibraryService.searchError"));
    }
    return artifactList;
  }

  // return true if the search expression matches the property value.  To handle the different types of property objects
  // return and iterate over the values in different ways.
  private boolean searchMetadataValue(BArtifactMetadata m, String searchExpression)
  {
    // find() matches anywhere in the value, so "abc" matches "xabcx". Anchors such as ^ and $ are
    // needed for a whole-value match.
    Pattern p = Pattern.compile(searchExpression);
    // Ordinal 1 is a single string, 2 is a list of strings, and 3 is a list of JSON maps. Any
    // other ordinal never matches. Empty strings are skipped in every branch.
    switch(m.getMetaType().getOrdinal())
    {
      case 1: // single value
      {
        String v = m.getMetaValue();
        if(v.length() > 0 && p.matcher(v).find())
          return true;
        break;
      }
      case 2: // list of values
      {
        List<String> valueList = m.getMetaValueList();
        for(String vl : valueList)
          if(vl.length() > 0 && p.matcher(vl).find())
            return true;
        break;
      }
      case 3: // list of maps
      {
        List<JSONObject> valueListMap = m.getMetaValueMapList();
        for(JSONObject valueMap : valueListMap)
        {
          Iterator<?> it = valueMap.keys();
          while(it.hasNext())
          {
            // Only the values of each map are searched, never its keys, and each value is read as
            // a string.
            String v2 = valueMap.getString(it.next().toString());
            if(v2.length() > 0 && p.matcher(v2).find())
              return true;
          }
        }
        break;
      }
      default:
        return false;
    }
    return false;
  }

  // use aether library to resolve the maven dependency tree to get the explicit dependencies of the given artifact
  public List<BLibraryCoordinates> resolveDirect( BLibraryCoordinates coordinates )
  {
    // Reads the artifact descriptor, which is the installed pom, and turns each declared
    // dependency into coordinates. Only first-level dependencies are included; nothing is resolved
    // further. On failure the list stays empty.
    ArtifactDescriptorRequest descriptorRequest = new ArtifactDescriptorRequest( );
    Artifact artifact = new DefaultArtifact( coordinates.getGroupId(), coordinates.getArtifactId(), coordinates.getPackaging(), coordinates.getVersion() );
    descriptorRequest.setArtifact( artifact );
    descriptorRequest.setRepositories( repositories );

    List<Dependency> directDependencies = new ArrayList<>();
    try
    {
      directDependencies = AccessController.doPrivileged((PrivilegedExceptionAction<List<Dependency>>)() -> {
            ArtifactDescriptorResult descriptorResult = system.readArtifactDescriptor(session, descriptorRequest);
            return descriptorResult.getDependencies();
          });
    }
    catch(PrivilegedActionException pae)
    {
      pae.getException().printStackTrace();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    List<BLibraryCoordinates> artifacts = new ArrayList<>();
    for(Dependency d : directDependencies)
    {
      Artifact a = d.getArtifact();
      // The artifact's extension fills the packaging field, which matches how the coordinates were
      // used to build the artifact above.
      BLibraryCoordinates l = BLibraryCoordinates.make(a.getGroupId(), a.getArtifactId(), a.getExtension(), a.getVersion());
      artifacts.add(l);
    }

    return artifacts;
  }

  /**
   * Collects the full dependency graph for cr, flattens it, keeps one node per
   * groupId:artifactId:extension (the newest version), and turns each into an ArtifactRequest. A
   * failure is printed and gives an empty list.
   */
  private List<ArtifactRequest> collectDependencyRequests(CollectRequest cr)
  {
    List<ArtifactRequest> artifactRequests = new ArrayList<>();
    try {
      CollectResult collectResult = AccessController.doPrivileged((PrivilegedExceptionAction<CollectResult>)() -> {
            return system.collectDependencies( session, cr );
          });

      // flatten the tree to get a list of dependencies
      DependencyNode rootNode = collectResult.getRoot();
      // The root node is included in the flattened list, so the requested artifact itself is
      // resolved along with its dependencies.
      List<DependencyNode> dependencies = getDependencyList(rootNode, new HashSet<>());

      // In the case there are duplicate dependencies, select the newest
      HashMap<String, DependencyNode> dependencyMap = new HashMap<>();
      // Example: lib 1.0 reached through one path and lib 1.3 through another share the key
      // "g:lib:jar", so only the 1.3 node is kept. The NoopDependencyGraphTransformer leaves both
      // in the graph, which is why this step picks between them.
      for (DependencyNode d : dependencies) {
        String dependencyName = getDependencyName(d);
        Version dependencyVersion = d.getVersion();

        if (dependencyMap.containsKey(dependencyName)) {
          // Replace if version is newer
          if (dependencyMap.get(dependencyName).getVersion().compareTo(dependencyVersion) < 0)
            dependencyMap.replace(dependencyName, d);
        } else {
          dependencyMap.put(dependencyName, d);
        }
      }

      for (DependencyNode dependencyNode : dependencyMap.values()) {
        // The order of requests follows the HashMap iteration order, so the resolved list comes
        // back in no particular order.
        artifactRequests.add(new ArtifactRequest( dependencyNode ));
      }
    }
    catch(PrivilegedActionException pae)
    {
      pae.getException().printStackTrace();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    return artifactRequests;
  }

  // artifact coordinates without the trailing version
  private String getDependencyName(DependencyNode d) {
    // Everything before the last colon is kept. For example, "com.example:lib:jar:1.2" becomes
    // "com.example:lib:jar", so different versions of the same artifact share one key.
    String str = d.getArtifact().toString();
    Integer i = str.lastIndexOf(":");
    return str.substring(0, i);
  }

  // flattens the tree to a list.  duplicates and conflicting dependencies not accounted for.
  private List<DependencyNode> getDependencyList(DependencyNode node, HashSet<DependencyNode> visited)
  {
    // Depth-first, pre-order flattening. A child already in visited is not entered again, which
    // stops repeated nodes from being expanded twice and keeps a cycle from recursing forever.
    visited.add(node);
    List<DependencyNode> dependencyList = new ArrayList<>();
    dependencyList.add(node);
    List<DependencyNode> children = node.getChildren();
    for(DependencyNode child : children)
    {
      if(!visited.contains(child))
        dependencyList.addAll(getDependencyList(child, visited));
    }
    return dependencyList;
  }

  /**
   * Resolves the artifact and every dependency reachable from it to files in the local repository,
   * then returns their coordinates. If resolving throws, for example because a listed artifact is
   * not installed, the error is printed and the result is an empty list.
   */
  public List<BLibraryCoordinates> resolveTransitive( BLibraryCoordinates coordinates )
  {
    CollectRequest collectRequest = new CollectRequest();
    Artifact artifact = new DefaultArtifact(coordinates.getGroupId(), coordinates.getArtifactId(), coordinates.getPackaging(), coordinates.getVersion());
    // The root is wrapped as a compile-scope dependency, so the collection starts from this
    // artifact.
    collectRequest.setRoot(new Dependency(artifact, "compile"));
    collectRequest.setRepositories(repositories);

    List<ArtifactResult> transitiveDependencyResults = new ArrayList<>();
    try
    {
      transitiveDependencyResults = AccessController.doPrivileged((PrivilegedExceptionAction<List<ArtifactResult>>)() -> {
        // collectDependencyRequests is called inside the same privileged block, so both collection
        // and resolution run with the block's permissions.
        return system.resolveArtifacts( session, collectDependencyRequests(collectRequest) );
      });
    }
    catch(PrivilegedActionException pae)
    {
      pae.getException().printStackTrace();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    List<BLibraryCoordinates> transitiveDependencies = new ArrayList<>();
    for(ArtifactResult res : transitiveDependencyResults)
    {
      Artifact a = res.getArtifact();
      BLibraryCoordinates l = BLibraryCoordinates.make(a.getGroupId(), a.getArtifactId(), a.getExtension(), a.getVersion());
      transitiveDependencies.add(l);
    }

    return transitiveDependencies;
  }

  /**
   * Wraps the local repository base directory as a Baja file. The metadata and version-folder path
   * helpers build their paths from it.
   */
  public BIFile getLibraryHome()
  {
    FilePath localRepoPath = BFileSystem.INSTANCE.localFileToPath(localRepo.getBasedir());
    return BFileSystem.INSTANCE.findFile(localRepoPath);
  }


  /**
   * The new type uses typeId as its id and as its extension. The cast holds because the
   * constructor installs a DefaultArtifactTypeRegistry into the session.
   */
  public void addArtifactType(String typeId)
  {
    ArtifactType newType = new DefaultArtifactType( typeId );
    ((DefaultArtifactTypeRegistry)session.getArtifactTypeRegistry()).add(newType);
  }

  /**
   * The type is registered with extension equal to typeId, an empty classifier, and the given
   * properties.
   */
  public void addArtifactType(String typeId, Map<String, String> properties)
  {
    ArtifactType newType = new DefaultArtifactType( typeId, typeId, "", properties);
    ((DefaultArtifactTypeRegistry)session.getArtifactTypeRegistry()).add(newType);
  }

  /**
   * Joins the three parts and validates them with the generic scheme. For example, "[", "1.0" and
   * ",)" give "[1.0,)". An unparseable result logs a warning and returns null.
   */
  public String buildVersionRange(String lowerBound, String version, String upperBound)
  {
    StringBuilder range = new StringBuilder().append(lowerBound).append(version).append(upperBound);
    try
    {
      return versionScheme.parseVersionRange(range.toString()).toString();
    }
    catch ( InvalidVersionSpecificationException e )
    {
      logger.warning(lex.getText("LibraryService.invalidVersionSpec", new Object[] {range.toString()}));
      return null;
    }
  }

  /**
   * Checks the string against the Baja Version parser, which removeArtifact and the metadata code
   * use. It can disagree with isValidVersionString, which uses the Aether generic scheme.
   */
  public boolean isValidBajaVersion(String version)
  {
    try
    {
      new javax.baja.util.Version(version);
      return true;
    }
    catch(IllegalArgumentException e)
    {}
    return false;
  }

  /**
   * Validates with the Aether generic version scheme. The insert methods use this as their guard,
   * and a failure also logs a warning.
   */
  public boolean isValidVersionString(String version)
  {
    try
    {
      versionScheme.parseVersion(version);
      return true;
    }
    catch(InvalidVersionSpecificationException e)
    {
      logger.warning(lex.getText("LibraryService.invalidVersionString", new Object[] {version}));
      return false;
    }
  }

  public Artifact buildMainArtifact(BIFile source, String groupId, String artifactId, String typeId, String version)
  {
    return buildMainArtifact(source.getFilePath(), groupId, artifactId, typeId, version);
  }

  /**
   * Builds the artifact for installation with its file set to the local file at filePath. Its
   * extension comes from the type registry when typeId is registered there; otherwise typeId
   * itself is used as the extension.
   */
  public Artifact buildMainArtifact(FilePath filePath, String groupId, String artifactId, String typeId, String version)
  {
    // note: although type is typically related to the extension of the file, that is actually not a requirement
    // also, the artifact resolver takes the extension but the type registry uses type ids
    // so check in the type registry whether type is being used as an id
    String extension = typeId;
    // A registered type maps the caller's type id to its extension. An unregistered id such as
    // "jar" is used unchanged as the extension.
    ArtifactType type = session.getArtifactTypeRegistry().get(typeId);
    if(type != null)
      extension = type.getExtension();

    Artifact artifact = new DefaultArtifact(groupId, artifactId, extension, version);

    // pathToLocalFile gives the real file that install will later copy.
    File artifactFile = BFileSystem.INSTANCE.pathToLocalFile(filePath);
    artifact = artifact.setFile(artifactFile);

    return artifact;
  }

  /**
   * Writes a new maven-metadata-local.xml holding groupId, artifactId, the release version, every
   * version in the given order, and the current lastUpdated stamp. Any existing file is expected
   * to have been deleted already, because createMetadataFile makes the file.
   */
  private void buildMetadataFile(String groupId, String artifactId, String typeId, String release, String[] versions) throws IOException
  {
    XElem metaXml = new XElem("metadata");
    metaXml.addContent(new XElem("groupId").addText(groupId));
    metaXml.addContent(new XElem("artifactId").addText(artifactId));
    metaXml.addContent(new XElem("versioning"));
    metaXml.elem("versioning").addContent(new XElem("release").addText(release));
    XElem versionsXml = new XElem("versions");
    for (String v : versions)
      versionsXml.addContent(new XElem("version").addText(v));
    metaXml.elem("versioning").addContent(versionsXml);
    String lastUpdated = getMetadataLastUpdated();
    metaXml.elem("versioning").addContent(new XElem("lastUpdated").addText(lastUpdated));

    // write the new metadata content to a newly created metadata file
    BIFile metaFile = createMetadataFile(new DefaultArtifact(groupId, artifactId, typeId, release));
    // prolog writes the XML declaration before the root element. Closing the writer flushes the
    // output and finishes the file.
    XWriter xwriter = new XWriter(metaFile.getOutputStream());
    xwriter.prolog();
    metaXml.write(xwriter);
    xwriter.close();
  }

  // current UTC time as yyyyMMddHHmmss for the metadata lastUpdated element
  private String getMetadataLastUpdated()
  {
    // The pattern puts a dot between date and time, and the replace below removes it, so the
    // result is 14 digits with the date followed by the time.
    final String DEFAULT_SNAPSHOT_TIMESTAMP_FORMAT = "yyyyMMdd.HHmmss";
    final TimeZone DEFAULT_SNAPSHOT_TIME_ZONE = TimeZone.getTimeZone( "Etc/UTC" );
    DateFormat utcDateFormatter = new SimpleDateFormat( DEFAULT_SNAPSHOT_TIMESTAMP_FORMAT );
    utcDateFormatter.setCalendar( new GregorianCalendar() );
    // Setting the UTC zone makes the stamp independent of the host's default time zone.
    utcDateFormatter.setTimeZone( DEFAULT_SNAPSHOT_TIME_ZONE );
    return utcDateFormatter.format( new Date() ).replace(".", "");
  }

  public static String getFileExtension(BIFile file)
  {
    String fileName = file.getFileName();
    return getFileExtension(fileName);
  }

  public static String getFileBase(BIFile file)
  {
    String fileName = file.getFileName();
    return getFileBase(fileName);
  }

  /**
   * The extension is what follows the last dot. For example, "a.tar.gz" gives "gz", "readme" gives
   * "", and ".profile" gives "" because a dot at index 0 is not treated as an extension separator.
   */
  public static String getFileExtension(String fileName)
  {
    if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
      return fileName.substring(fileName.lastIndexOf(".") + 1);
    return "";
  }

  /**
   * The base is what comes before the last dot. For example, "a.tar.gz" gives "a.tar", and
   * "readme" or ".profile" are returned unchanged.
   */
  public static String getFileBase(String fileName)
  {
    if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
      return fileName.substring(0, fileName.lastIndexOf("."));
    return fileName;
  }

  /**
   * Builds groupId-as-folders/artifactId/maven-metadata-local.xml under the library home. For
   * example, "com.example" and "lib" give com/example/lib/maven-metadata-local.xml. The result of
   * findFile is returned as-is.
   */
  private BIFile getMetadataFile(Artifact artifact)
  {
    StringBuilder path = new StringBuilder( 128 );
    path.append(artifact.getGroupId().replace('.', '/')).append('/');
    path.append(artifact.getArtifactId()).append('/');
    path.append(LOCAL_META_FILE);

    FilePath metadataFilePath = getLibraryHome().getFilePath().merge(path.toString());
    return BFileSystem.INSTANCE.findFile(metadataFilePath);
  }

  /**
   * Uses the same path as getMetadataFile but calls makeFile instead of findFile, so the file is
   * created.
   */
  private BIFile createMetadataFile(Artifact artifact) throws IOException
  {
    StringBuilder path = new StringBuilder( 128 );
    path.append(artifact.getGroupId().replace('.', '/')).append('/');
    path.append(artifact.getArtifactId()).append('/');
    path.append(LOCAL_META_FILE);

    FilePath metadataFilePath = getLibraryHome().getFilePath().merge(path.toString());
    return BFileSystem.INSTANCE.makeFile(metadataFilePath);
  }

  /**
   * Builds groupId-as-folders/artifactId/baseVersion, the folder that holds one installed
   * version's files.
   */
  private BIFile getVersionFolder(Artifact artifact)
  {
    StringBuilder path = new StringBuilder( 128 );
    path.append(artifact.getGroupId().replace('.', '/')).append('/');
    path.append(artifact.getArtifactId()).append('/');
    path.append(artifact.getBaseVersion());

    FilePath metadataFilePath = getLibraryHome().getFilePath().merge(path.toString());
    return BFileSystem.INSTANCE.findFile(metadataFilePath);
  }

  private BIFile getArtifactFile(Artifact artifact)
  {
    StringBuilder path = new StringBuilder(128);
    localRepo.getBasedir();

    path.append(artifact.getGroupId().replace('.', '/')).append('/');
    path.append(artifact.getArtifactId()).append('/');
    path.append(artifact.getBaseVersion()).append('/');
    path.append(artifact.getArtifactId()).append('-');
    path.append(artifact.getBaseVersion());
    if (artifact.getExtension().length() > 0)
    {
      path.append('.').append(artifact.getExtension());
    }

    FilePath metadataFilePath = getLibraryHome().getFilePath().merge(path.toString());
    return BFileSystem.INSTANCE.findFile(metadataFilePath);
  }

  /**
   * Shared with the rest of the library code; messages logged here go to the "library" logger.
   */
  public final static Logger logger = Logger.getLogger("library");
  /**
   * Lexicon of localized messages. Every warning text here comes from "LibraryService.*" keys.
   */
  public static Lexicon lex = Lexicon.make( "library" );
  /**
   * The metadata file name used by the local repository, built into every path that
   * getMetadataFile and createMetadataFile produce.
   */
  private static String LOCAL_META_FILE = "maven-metadata-local.xml";

  /**
   * Built once by the constructor and used by every install, resolve and collect call.
   */
  RepositorySystem system;
  /**
   * The offline session made in the constructor. It holds the local repository manager and the
   * type registry; it is null if creation failed.
   */
  RepositorySystemSession session;
  /**
   * Always the empty list from newRepositories. It is passed to requests, so every lookup uses
   * local files only.
   */
  List<RemoteRepository> repositories;
  /**
   * The same object the session exposes through getArtifactTypeRegistry. addArtifactType adds to
   * it, and buildMainArtifact reads it.
   */
  ArtifactTypeRegistry typeRegistry;
  /**
   * The generic scheme used to check version strings and to parse version ranges.
   */
  VersionScheme versionScheme;
  /**
   * Points at repoHome's absolute path. Its base directory is where searchRepository and
   * getAllLatestVersions start their walks.
   */
  LocalRepository localRepo;
}
