package com.tridium.library;

import com.tridium.box.json.BsonEncoderPlugin;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.file.FilePath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.FileUtil;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.spy.Spy;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BIRestrictedComponent;
import javax.baja.util.Lexicon;
import javax.baja.xml.XElem;

/**
 * This is the main Library Service.
 */
@NiagaraType
@NiagaraActions({
    @NiagaraAction(name = "artifactExists", parameterType = "BLibraryCoordinates", defaultValue = "BLibraryCoordinates.makeEmpty()", returnType = "BBoolean", flags = 4),
    @NiagaraAction(name = "insertArtifact", parameterType = "BLibraryInsertInfo", defaultValue = "BLibraryInsertInfo.EMPTY", flags = 4),
    @NiagaraAction(name = "deleteArtifactSource", parameterType = "BString", defaultValue = "BString.DEFAULT", flags = 4)
})
public class BLibraryService
    extends BAbstractService
    implements BIRestrictedComponent
{
    public static final Logger logger;
    public static Lexicon lex;
    public static String REPO_FOLDER = "library";

    private static BIcon icon = BIcon.std("book.png");
    // These static values are shared by every instance and rewritten on each spy page view.
    private static int artifactCount = 0;
    private static long repositorySize = 0;
    private static File repoBase = null;
    // One map and one list instance are passed to every insert that has no metadata or
    // dependencies. Anything that adds to them would therefore change what later inserts receive.
    private static Map<String, String> EMPTY_MAP = new HashMap<>(0);
    private static List<BLibraryCoordinates> EMPTY_LIST = new ArrayList<>(0);
    private static LibraryRepository libraryRepository;

    //region Spy page
    static {
        // Runs once when the class loads and registers the spy page under "library" before any
        // service instance starts.
        Spy.ROOT.add("library", new LibrarySpy());
        logger = Logger.getLogger("library");
        lex = Lexicon.make("library");
    }

    private static class LibrarySpy extends Spy {
        public void write(SpyWriter out) throws Exception {
            synchronized (BLibraryService.class) {
                updateSpyInfo();

                out.startProps();
                out.trTitle("Library Repository", 2);
                out.prop("Artifact Count", Integer.toString(artifactCount));
                // Integer division truncates, so 1023 bytes shows as 0 KB and 2047 bytes as 1 KB.
                out.prop("Repository Size", Long.toString(repositorySize / 1024) + " KB");
                out.endProps();
            }
        }
    }

    //endregion

    /*+ ----------------------------------------------------------------------------- +*/
    /*+  Supported Services                                                           +*/
    /*+ ----------------------------------------------------------------------------- +*/

    public Type[] getServiceTypes()
    {
        return serviceTypes;
    }

    public static BLibraryService getService() {
        return (BLibraryService) Sys.getService(BLibraryService.TYPE);
    }

    @Override
    public void serviceStarted() throws Exception {
        super.serviceStarted();
        // repoBase and libraryRepository are assigned only here. Until the service has started,
        // the spy shows zeros and the delegating methods below reach a null repository.
        // REPO_FOLDER is read at this moment, so changing it afterwards does not move the
        // repository.
        repoBase = new File(Sys.getStationHome(), REPO_FOLDER);
        libraryRepository = new LibraryRepository(repoBase);
    }

    /*+ ----------------------------------------------------------------------------- +*/

    public BIcon getIcon() { return icon; }
    public Type getType() { return TYPE; }

    public final void checkParentForRestrictedComponent(BComponent parent, Context cx)
    {
        // Placement is checked through the shared BIRestrictedComponent rule. The context is not
        // consulted.
        BIRestrictedComponent.checkParentForRestrictedComponent(parent, this);
    }

    // Actions

    /**
     * Return the status of an artifact.
     *
     * @param coordinates coordinates of artifact to look for.
     * @return Boolean status of the artifact, being TRUE when found and
     * FALSE when not available in the repository
     */
    public BBoolean artifactExists(BLibraryCoordinates coordinates)
    {
        // Goes through the component action machinery, which dispatches to doArtifactExists.
        return (BBoolean) invoke(artifactExists, coordinates, null);
    }

    public BBoolean doArtifactExists(BLibraryCoordinates coordinates)
    {
        // A null handle means the artifact is unknown. A non-null handle alone is not taken as
        // proof, and the local file must also exist on disk.
        BIFile artifact = getArtifact(coordinates.getGroupId(), coordinates.getArtifactId(), coordinates.getPackaging(), coordinates.getVersion());
        if (artifact == null) {
            return BBoolean.FALSE;
        }
        File artifactFile = BFileSystem.INSTANCE.pathToLocalFile(artifact.getFilePath());
        return BBoolean.make(artifactFile.exists());
    }

    // The default argument is an empty coordinates value, matching the annotation above.
    public static final Action artifactExists = newAction(4, BLibraryCoordinates.makeEmpty(), null);

    /**
     * Insert an artifact into the library repository.
     * <P>
     * Using the GAVTP values as a unique identifier for an artifact, this
     * service will copy the artifact and insert into the repository.
     *
     * @param insertInfo Include the artifact name and location for
     *                    copying into the repository. Also includes
     *                    the GAVTP and metadata values for the artifact.
     */
    public void insertArtifact(BLibraryInsertInfo insertInfo)
    {
        invoke(insertArtifact, insertInfo, null);
    }

    public void doInsertArtifact(BLibraryInsertInfo insertInfo)
    {
        FilePath sourcePath = new FilePath(insertInfo.getFilepath());
        BIFile source = BFileSystem.INSTANCE.findFile(sourcePath);
        // A source that cannot be found is only logged, and the action returns normally without
        // inserting anything.
        if (source == null) {
            logger.warning(lex.getText("LibraryService.artifactNotResolved", new Object[]{insertInfo.getFilepath()}));
            return;
        }
        Map<String, String> metadata = new HashMap<>();
        String[] metadataNames = insertInfo.getMetadataNames().getNames();
        String[] metadataValues = insertInfo.getMetadataValues().getNames();
        // Metadata is used only when names and values have the same nonzero length. On any
        // mismatch the artifact is inserted with empty metadata. With a repeated name, the later
        // value wins.
        if (metadataNames.length > 0 && metadataNames.length == metadataValues.length) {
            for (int i = 0; i < metadataNames.length; i++) {
                metadata.put(metadataNames[i], metadataValues[i]);
            }
        }

        libraryRepository.insert(
                source,
                insertInfo.getGroupId(),
                insertInfo.getArtifactId(),
                insertInfo.getPackaging(),
                insertInfo.getVersion(),
                metadata,
                EMPTY_LIST);
    }

    public static final Action insertArtifact = newAction(4, BLibraryInsertInfo.EMPTY, null);

    /**
     * Delete the artifact file provided by the filepath.
     * <P>
     * This action will delete the file from the station's file system. It
     * will not remove the artifact from the repository.
     *
     * @param filepath fully qualified file name to the artifact.
     */
    public void deleteArtifactSource(BString filepath)
    {
        invoke(deleteArtifactSource, filepath, null);
    }

    public void doDeleteArtifactSource(BString filepath)
    {
        FilePath deletePath = new FilePath(filepath.toString());
        BIFile source = BFileSystem.INSTANCE.findFile(deletePath);
        // A missing file is logged at fine level only. A failed delete is logged as a warning and
        // not rethrown, so the caller sees success either way.
        if (source == null) {
            logger.fine(lex.getText("LibraryService.deleteSourceNotFound", new Object[]{filepath}));
            return;
        }

        try {
            source.delete();
        } catch (IOException e) {
            logger.warning(lex.getText("LibraryService.deleteSourceArtifact", new Object[]{filepath}));
        }
    }

    public static final Action deleteArtifactSource = newAction(4, BString.DEFAULT, null);

    /**
     * Insert an artifact into the repository using default metadata values.
     *
     * @param source artifact source file to include in the repository.
     * @param groupId reverse domain value to identify the vendor.
     * @param artifactId unique value to identify the artifact.
     * @param version earliest version of the artifact.
     * @param properties properties and values to associate with the
     *                   artifact.
     * @see Pom
     * @see LibraryRepository
     */
    public void insertArtifact(BIFile source, String groupId, String artifactId,
                               String version, Map<String, String> properties) {
        // The packaging type is taken from the source file's extension instead of being passed in.
        String extension = LibraryRepository.getFileExtension(source);
        libraryRepository.insert(source, groupId, artifactId, extension, version, properties, EMPTY_LIST);
    }

    /**
     * Insert an artifact into the repository with default string metadata values.
     *
     * @param source artifact source file to include in the repository.
     * @param groupId reverse domain value to identify the vendor.
     * @param artifactId unique value to identify the artifact.
     * @param typeId artifact packaging type.
     * @param version earliest version of the artifact.
     * @param properties properties and values to associate with the
     *                   artifact.
     * @see Pom
     * @see LibraryRepository
     */
    public void insertArtifact(BIFile source, String groupId, String artifactId, String typeId,
                               String version, Map<String, String> properties)
    {
        libraryRepository.insert(source, groupId, artifactId, typeId, version, properties, EMPTY_LIST);
    }

    /**
     * Insert an artifact into the repository with dependencies but using default metadata values.
     *
     * @param source artifact source file to include in the repository.
     * @param groupId reverse domain value to identify the vendor.
     * @param artifactId unique value to identify the artifact.
     * @param version earliest version of the artifact.
     * @param properties String properties to associate with the artifact.
     * @param dependencies libraries this artifact depends upon to run.
     * @see Pom
     * @see LibraryRepository
     */
    public void insertArtifact(BIFile source, String groupId, String artifactId, String version,
                               Map<String, String> properties, List<BLibraryCoordinates> dependencies) {
        String extension = LibraryRepository.getFileExtension(source);
        libraryRepository.insert(source, groupId, artifactId, extension, version, properties, dependencies);
    }

    /**
     * Insert an artifact into the repository with dependencies
     * and an explicit artifact type but using default metadata values.
     *
     * @param source artifact source file to include in the repository.
     * @param groupId reverse domain value to identify the vendor.
     * @param artifactId unique value to identify the artifact.
     * @param typeId artifact packaging type.
     * @param version earliest version of the artifact.
     * @param properties String properties to associate with the artifact.
     * @param dependencies libraries this artifact depends upon to run.
     * @see Pom
     * @see LibraryRepository
     */
    public void insertArtifact(BIFile source, String groupId, String artifactId, String typeId,
                               String version, Map<String, String> properties, List<BLibraryCoordinates> dependencies) {
        libraryRepository.insert(source, groupId, artifactId, typeId, version, properties, dependencies);
    }

    /**
     * Insert an artifact from groupId, artifactId, version and type identifiers but using default metadata values.
     *
     * @param source artifact source file to include in the repository.
     * @param coordinates identifier for the artifact being inserted.
     * @param dependencies libraries this artifact depends upon to run.
     * @see Pom
     * @see LibraryRepository
     */
    public void insertArtifact(BIFile source, BLibraryCoordinates coordinates, List<BLibraryCoordinates> dependencies) {
        libraryRepository.insert(source, coordinates.getGroupId(), coordinates.getArtifactId(),
                coordinates.getPackaging(), coordinates.getVersion(), EMPTY_MAP, dependencies);
    }

    /**
     * Insert an artifact from groupId, artifactId, version and type identifiers but using default metadata values (overloaded 1).
     *
     * @param source artifact source file to include in the repository.
     * @param coordinates identifier for the artifact being inserted.
     * @see Pom
     * @see LibraryRepository
     */
    public void insertArtifact(BIFile source, BLibraryCoordinates coordinates)
    {
        libraryRepository.insert(source, coordinates.getGroupId(), coordinates.getArtifactId(),
                coordinates.getPackaging(), coordinates.getVersion(), EMPTY_MAP, EMPTY_LIST);
    }

    /**
     * Insert an artifact into the repository with no dependencies and using default metadata values (overloaded 2).
     *
     * @param source artifact source file to include in the repository.
     * @param groupId reverse domain value to identify the vendor.
     * @param artifactId unique value to identify the artifact.
     * @param version earliest version of the artifact.
     * @see Pom
     * @see LibraryRepository
     */
    public void insertArtifact(BIFile source, String groupId, String artifactId, String version)
    {
        String extension = LibraryRepository.getFileExtension(source);
        libraryRepository.insert(source, groupId, artifactId, extension, version, EMPTY_MAP, EMPTY_LIST);
    }

    /**
     * Insert an artifact into the repository with no dependencies and using default metadata values (overloaded 3).
     *
     * @param source artifact source file to include in the repository.
     * @param groupId reverse domain value to identify the vendor.
     * @param artifactId unique value to identify the artifact.
     * @param typeId artifact packaging type.
     * @param version earliest version of the artifact.
     */
    public void insertArtifact(BIFile source, String groupId, String artifactId, String typeId, String version)
    {
        libraryRepository.insert(source, groupId, artifactId, typeId, version, EMPTY_MAP, EMPTY_LIST);
    }

    /**
     * Insert an artifact into the repository with no dependencies and using default metadata values (overloaded 4).
     *
     * @param sourcePath path to artifact source file to include in the repository.
     * @param groupId reverse domain value to identify the vendor.
     * @param artifactId unique value to identify the artifact.
     * @param typeId artifact packaging type.
     * @param version earliest version of the artifact.
     * @see Pom
     * @see LibraryRepository
     */
    public void insertArtifact(FilePath sourcePath, String groupId, String artifactId, String typeId, String version)
    {
        BIFile source = BFileSystem.INSTANCE.findFile(sourcePath);
        // A path that does not resolve is ignored without logging.
        if (source != null) {
            libraryRepository.insert(source, groupId, artifactId, typeId, version, EMPTY_MAP, EMPTY_LIST);
        }
    }

    /**
     * Include List-based metadata to an artifact's metadata.
     *
     * @param coordinates identifier for the artifact being inserted.
     * @param properties Map of itemized properties to include in the
     *                   artifact metadata. The key will be the parent
     *                   value name, the values as the listed properties.
     */
    public void addListPropertiesToArtifact(BLibraryCoordinates coordinates,
                                            Map<String, List<String>> properties)
    {
        libraryRepository.addListPropertiesToArtifact(coordinates, properties);
    }

    /**
     * Include Map-based metadata to an artifact's metadata.
     *
     * @param coordinates identifier for the artifact being inserted.
     * @param properties Map of entry properties to include in the
     *                   artifact metadata. The key will be the parent
     *                   value name, the values as a list of properties.
     */
    public void addMapPropertiesToArtifact(BLibraryCoordinates coordinates,
                                           Map<String, List<Map<String, String>>> properties)
    {
        libraryRepository.addMapPropertiesToArtifact(coordinates, properties);
    }

    /**
     * Retrieve an artifact from the repository.
     *
     * @param coordinates artifact data to lookup in the repository.
     */
    public BIFile getArtifact(BLibraryCoordinates coordinates)
    {
        return getArtifact(coordinates.getGroupId(), coordinates.getArtifactId(),
                coordinates.getPackaging(), coordinates.getVersion());
    }

    /**
     * Retrieve an artifact from the repository.
     *
     * @param groupId vendor identifier.
     * @param artifactId artifact identifier.
     * @param typeId artifact packaging type.
     * @param version artifact version.
     */
    public BIFile getArtifact(String groupId, String artifactId, String typeId, String version)
    {
        return libraryRepository.getArtifact(groupId, artifactId, typeId, version);
    }

    /**
     * Get the latest version of an artifact.
     *
     * @param groupId identifies the vendor source by a reverse domain notation.
     * @param artifactId unique value identifying the library.
     * @param typeId artifact packaging type.
     */
    public BIFile getLatestArtifact(String groupId, String artifactId, String typeId)
    {
        return libraryRepository.getLatestArtifact(groupId, artifactId, typeId);
    }

    /**
     * Remove an artifact from the repository.
     *
     * @param coordinates artifact data to lookup in the repository.
     */
    public void removeArtifact(BLibraryCoordinates coordinates)
    {
        removeArtifact(coordinates.getGroupId(), coordinates.getArtifactId(),
                coordinates.getPackaging(), coordinates.getVersion());
    }

    /**
     * Remove a GAV from the repository.
     *
     * @param groupId vendor identifier.
     * @param artifactId artifact identifier.
     * @param typeId artifact packaging type.
     * @param version artifact version.
     */
    public synchronized void removeArtifact(String groupId, String artifactId, String typeId, String version)
    {
        libraryRepository.removeArtifact(groupId, artifactId, typeId, version);
    }

    /**
     * Get the available versions of a repository artifact.
     *
     * @param groupId vendor identifier.
     * @param artifactId artifact identifier.
     * @param typeId artifact packaging type.
     * @return the list of artifact versions in String format.
     */
    public List<String> getArtifactVersions(String groupId, String artifactId, String typeId)
    {
        return libraryRepository.getArtifactVersions(groupId, artifactId, typeId);
    }

    /**
     * Returns the type for a property name.
     *
     * @param groupId vendor identifier.
     * @param artifactId library identifier.
     * @param version artifact version.
     * @param property name of the property to check.
     * @return the type of the property.
     */
    public BArtifactMetadataType getArtifactPropertyType(
        String groupId, String artifactId, String version, String property)
    {
        return libraryRepository.getArtifactPropertyType(groupId, artifactId, version, property);
    }

    /**
     * Get the artifact's string property value.
     *
     * @param property property name.
     * @return the property value as a String.
     */
    public String getArtifactProperty(String groupId, String artifactId, String version, String property)
    {
        return libraryRepository.getArtifactProperty(groupId, artifactId, version, property);
    }

    /**
     * Get the artifact's List property values.
     *
     * @param property property name.
     * @return the list of property values as a List.
     */
    public List<String> getArtifactListProperty(String groupId, String artifactId, String version, String property)
    {
        return libraryRepository.getArtifactListProperty(groupId, artifactId, version, property);
    }

    /**
     * Get the artifact's Map property values.
     *
     * @param property property name.
     * @return the property values as a List of Map entries.
     */
    public List<Map<String, String>> getArtifactMapProperty(String groupId, String artifactId, String version, String property)
    {
        return libraryRepository.getArtifactMapProperty(groupId, artifactId, version, property);
    }

    /**
     * Search the repository by type id for a given search expression, searching all properties.
     *
     * @param searchExpression the searchable String that you are looking for
     *
     * @return the list of Library Coordinates of any found matches
     */
    public List<BLibraryCoordinates> searchByTypeAllProperties(String typeId, String searchExpression) {
        // An empty string is passed for the group and the property name, leaving the type and the
        // expression to narrow the search.
        return libraryRepository.searchRepository("", typeId, "", searchExpression);
    }

    /**
     * Search the repository by type id for a given search expression on the specified property.
     *
     * @param pomPropertyName the String name of the Pom property to search on
     * @param searchExpression the expression to search for in the 'pomPropertyName' property
     *
     * @return the list of Library Coordinates of any found matches
     */
    public List<BLibraryCoordinates> searchByTypeOneProperty(String typeId, String pomPropertyName, String searchExpression) {
        return libraryRepository.searchRepository("", typeId, pomPropertyName, searchExpression);
    }

    /**
     * Search the repository by group id for a given search expression, searching all properties.
     *
     * @param searchExpression the searchable String that you are looking for
     *
     * @return the list of Library Coordinates of any found matches
     */
    public List<BLibraryCoordinates> searchByGroupAllProperties(String groupId, String searchExpression) {
        return libraryRepository.searchRepository(groupId, "", "", searchExpression);
    }

    /**
     * Search the repository by group id for a given search expression on the specified property.
     *
     * @param pomPropertyName the String name of the Pom property to search on
     * @param searchExpression the expression to search for in the 'pomPropertyName' property
     *
     * @return the list of Library Coordinates of any found matches
     */
    public List<BLibraryCoordinates> searchByGroupOneProperty(String groupId, String pomPropertyName, String searchExpression) {
        return libraryRepository.searchRepository(groupId, "", pomPropertyName, searchExpression);
    }

    /**
     * Search the entire repository for a given search expression, searching all properties.
     *
     * @param searchExpression the searchable String that you are looking for
     *
     * @return the list of Library Coordinates of any found matches
     */
    public List<BLibraryCoordinates> searchAllProperties(String searchExpression) {
        return libraryRepository.searchRepository("", "", "", searchExpression);
    }

    /**
     * Search the entire repository for a given search expression on the specified property.
     *
     * @param pomPropertyName the String name of the Pom property to search on
     * @param searchExpression the expression to search for in the 'pomPropertyName' property
     *
     * @return the list of Library Coordinates of any found matches
     */
    public List<BLibraryCoordinates> searchOneProperty(String pomPropertyName, String searchExpression) {
        return libraryRepository.searchRepository("", "", pomPropertyName, searchExpression);
    }

    /**
     * Resolve the direct dependencies of a library artifact GAV in the repository.
     *
     * @param coordinates artifact location.
     *
     * @return list of BLibraryCoordinates objects describing dependencies.
     */
    public List<BLibraryCoordinates> resolveDirect(BLibraryCoordinates coordinates) {
        return libraryRepository.resolveDirect(coordinates);
    }

    /**
     * Resolve the transitive dependencies of a library artifact GAV in the repository.
     * @param coordinates artifact location.
     *
     * @return list of BLibraryCoordinates objects describing dependencies.
     */
    public List<BLibraryCoordinates> resolveTransitive(BLibraryCoordinates coordinates) {
        return libraryRepository.resolveTransitive(coordinates);
    }

    /**
     * Get the library repository's home directory
     *
     * @return BIFile object to repository root
     */
    public BIFile getLibraryHome() {
        return libraryRepository.getLibraryHome();
    }

    /*+ ----------------------------------------------------------------------------- +*/

    /**
     * Get the artifact's pom properties as a JSON object.
     * <P>
     * Each child of the pom's properties element becomes an entry keyed by
     * its element name. Returns null when the pom has no properties element.
     */
    @NiagaraRpc(transports = @Transport(type = TransportType.box), permissions = "r")
    public JSONObject getArtifactMetadata(String groupId, String artifactId, String version, Context cx)
    {
        // The pom itself is looked up as an artifact with packaging "pom" under the same group,
        // artifact and version.
        BIFile pomFile = getArtifact(groupId, artifactId, "pom", version);
        if (pomFile == null)
            return null;
        Pom pom = Pom.loadFromPomFile(pomFile);
        XElem elemProps = pom.pomXml.elem("properties");
        if (elemProps != null) {
            XElem[] props = elemProps.elems();
            JSONObject obj = new JSONObject();
            for (XElem p : props) {
                // Keys are element names, so a repeated element name keeps only the text of the
                // last occurrence.
                obj.put(p.name(), p.text().string());
            }
            return obj;
        }
        return null;
    }

    /**
     * Update the artifact's string properties.
     * <P>
     * Replaces the string properties in the artifact's pom with the given
     * values and regenerates the pom file.
     *
     * @param strFacet property names and values to write.
     */
    @NiagaraRpc(transports = @Transport(type = TransportType.box), permissions = "w")
    public void setArtifactMetadata(Map strFacet, String groupId, String artifactId, String version, Context cx)
    {
        BIFile pomFile = getArtifact(groupId, artifactId, "pom", version);
        if (pomFile == null)
            return;
        // The pom is read, its string properties replaced, and the result written back over the
        // same file.
        Pom.loadFromPomFile(pomFile).replaceStringProperties(strFacet).regeneratePomFile(pomFile);
    }

    @NiagaraRpc(transports = @Transport(type = TransportType.box), permissions = "r")
    public JSONArray getAllNewestArtifacts(Context context)
    {
        return makeJSONArray(libraryRepository.getAllLatestVersions());
    }

    @NiagaraRpc(transports = @Transport(type = TransportType.box), permissions = "rwx")
    public void removeArtifact(String groupId, String artifactId, String typeId, String version, Context context)
    {
        libraryRepository.removeArtifact(groupId, artifactId, typeId, version);
    }

    @NiagaraRpc(transports = @Transport(type = TransportType.box), permissions = "rwx")
    public String getLatestArtifact(String groupId, String artifactId, String typeId, Context context) throws Exception
    {
        // The latest version is found through the "pom" packaging, not through the typeId
        // argument.
        BIFile pomFile = libraryRepository.getLatestArtifact(groupId, artifactId, "pom");
        if (pomFile != null) {
            BLibraryArtifact artifact = new BLibraryArtifact().loadFromPom(pomFile);
            return BsonEncoderPlugin.marshal(artifact);
        }
        // With no pom found, the literal string "null" is returned rather than a Java null, so the
        // box reply still carries a value.
        return "null";
    }

    @NiagaraRpc(transports = @Transport(type = TransportType.box), permissions = "r")
    public JSONArray getArtifactVersions(String groupId, String artifactId, String typeId, String version, Context cx)
    {
        List<String> versions = libraryRepository.getArtifactVersions(groupId, artifactId, typeId);
        ArrayList<BLibraryCoordinates> coords = new ArrayList<>();
        Collections.reverse(versions);
        // Collections.reverse works in place, so the list from the repository must be modifiable.
        // With more than five entries only the first six of the reversed list are kept. For
        // example, with 8 versions, indexes 0 to 5 remain, and if the given version is among them
        // it is skipped, leaving 5. The kept list is a subList view of the reversed list.
        if (versions.size() > 5) {
            versions = versions.subList(0, 6) ;
        }
        for (String v : versions) {
            // The version passed in is left out of the result, so at most six coordinates are
            // returned, and five when that version falls inside the kept range.
            if (v.equals(version)) {
                continue;
            }
            BLibraryCoordinates coord = BLibraryCoordinates.make(groupId, artifactId, typeId, v);
            coords.add(coord);
        }
        return makeJSONArray(coords);
    }

    @NiagaraRpc(transports = @Transport(type = TransportType.box), permissions = "r")
    public boolean checkVersion(String version, Context cx)
    {
        // One or more digits, then any number of groups made of a dot and digits.
        // "4.13.2" and "10" match, while "4.", ".4" and "4..1" do not. A plain digit run such as
        // "4131" matches as well. A null version throws from matches().
        String regex = "^\\d+(\\.\\d+)*$";
        if (version.matches(regex)) {
            return true;
        }
        return false;
    }

    @NiagaraRpc(transports = @Transport(type = TransportType.box), permissions = "r")
    public JSONArray getAllVersionsByArtifact(String groupId, String artifactId, String typeId, Context cx)
    {
        List<String> versions = libraryRepository.getArtifactVersions(groupId, artifactId, typeId);
        ArrayList<BLibraryCoordinates> coords = new ArrayList<>();
        for (String v : versions) {
            // Each version's pom is loaded separately, giving one coordinate per version in the
            // order the repository lists them.
            BIFile pom = libraryRepository.getArtifact(groupId, artifactId, "pom", v);
            coords.add(new BLibraryCoordinates().loadFromPom(pom));
        }

        return makeJSONArray(coords);
    }

    public String setNewArtifactFromServlet(InputStream stream, String filename, String groupId,
                               String artifactId, String version) throws PrivilegedActionException {
        // Checked before any file is written, so a rejected version leaves the station home
        // untouched.
        if (!libraryRepository.isValidVersionString(version) || !libraryRepository.isValidBajaVersion(version)) {
            return "Invalid Version";
        }
        // Checked exceptions thrown inside the block reach the caller wrapped in
        // PrivilegedActionException, while runtime exceptions pass through unwrapped.
        AccessController.doPrivileged((PrivilegedExceptionAction<Object>) () -> {
            // The upload waits in the library's own folder until it is installed. Keep only the
            // file name so the upload cannot escape that folder.
            repoBase.mkdirs();
            java.nio.file.Path path = Paths.get(
                    repoBase.getAbsolutePath(),
                    new File(filename).getName());
            // Files.write with no options creates the file, or truncates an existing file of the
            // same name in the library folder to zero bytes, before the stream is handed to the
            // repository.
            byte[] emptyArray = new byte[0];
            java.nio.file.Files.write(path, emptyArray);
            // The extension is taken from the name as sent, while the target path uses only its
            // last element.
            libraryRepository.insertFromServlet(stream, path, groupId, artifactId, FileUtil.getExtension(filename), version);
            return null;
        });
        // A null return means success and "Invalid Version" means rejection, so callers tell the
        // two apart by checking for null.
        return null;
    }

    private JSONArray makeJSONArray(List<BLibraryCoordinates> coords)
    {
        // Each coordinate becomes one BSON string with all of its properties copied onto a new
        // BLibraryArtifact. The output array keeps the input's order and length.
        return new JSONArray(coords.stream().map(coord -> {
            BLibraryArtifact artifact = new BLibraryArtifact();
            Stream.of(coord.getPropertiesArray()).forEach(prop -> artifact.set(prop.getName(), coord.get(prop)));
            artifact.setLibraryCoordinates(coord);
            try {
                return BsonEncoderPlugin.marshal(artifact);
            } catch (IOException e) {
                // A coordinate that fails to marshal becomes an empty string rather than being
                // dropped, so array positions still line up with the input list.
                return "";
            }
        }).toArray());
    }

    private static void updateSpyInfo()
    {
        // The counters reset before every walk. Without a repository base both stay zero, and a
        // walk that fails partway leaves the partial totals shown.
        artifactCount = 0;
        repositorySize = 0;
        if (repoBase == null) {
            return;
        }

        final String POM = "pom";
        try {
            // Walk the repository searching for information to return to the spy handler
            Files.walkFileTree(repoBase.toPath(), new SimpleFileVisitor<Path>(){
                @Override
                public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) {
                    String fileName = filePath.toFile().getName();
                    // Only files whose extension is exactly "pom" are counted, compared
                    // case-sensitively. The size below still includes every file, poms too.
                    if (BajaFileUtil.getExtension(fileName).contentEquals(POM)) {
                        artifactCount++;
                    }
                    repositorySize += attrs.size();
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            logger.warning(lex.getText("LibraryService.searchError"));
        }
    }

    public void addArtifactType(String typeId)
    {
        libraryRepository.addArtifactType(typeId);
    }

    public void addArtifactType(String typeId, Map<String, String> properties)
    {
        libraryRepository.addArtifactType(typeId, properties);
    }

    public String greaterThan(String version)
    {
        // The pieces follow Maven range notation. For "1.0" this is "(" , "1.0", ",)" for the
        // range "(1.0,)", meaning strictly above 1.0.
        return libraryRepository.buildVersionRange("(", version, ",)");
    }

    public String greaterThanOrEqualTo(String version)
    {
        // For "1.0" the range is "[1.0,)", which includes 1.0 itself.
        return libraryRepository.buildVersionRange("[", version, ",)");
    }

    public String lessThan(String version)
    {
        // For "1.0" the range is "(,1.0)", meaning strictly below 1.0.
        return libraryRepository.buildVersionRange("(,", version, ")");
    }

    public String lessThanOrEqualTo(String version)
    {
        // For "1.0" the range is "(,1.0]", which includes 1.0 itself.
        return libraryRepository.buildVersionRange("(,", version, "]");
    }

    public static final Type TYPE = Sys.loadType(BLibraryService.class);
    // This must stay below TYPE. Static fields initialize in textual order, so if it were moved
    // above, the array would hold null.
    private static final Type[] serviceTypes = new Type[] { TYPE };
}
