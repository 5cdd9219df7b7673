package com.tridium.library.ui;

import com.tridium.library.BLibraryCoordinates;
import com.tridium.library.BLibraryInsertInfo;
import com.tridium.library.LibraryRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.baja.agent.AgentList;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.workbench.tool.BWbService;

/**
 * BWbLibraryService Workbench service.
 *
 */
@NiagaraType
@NiagaraActions
        (
                {
                   // All actions are hidden, so they are reached through the typed wrappers below
                   // rather than shown to users.
                   @NiagaraAction(
                                name = "artifactExists",
                                parameterType = "BLibraryCoordinates",
                                defaultValue = "BLibraryCoordinates.makeEmpty()",
                                returnType = "BBoolean",
                                flags = Flags.HIDDEN
                        ),
                   @NiagaraAction(
                                name = "insertArtifact",
                                parameterType = "BLibraryInsertInfo",
                                defaultValue = "BLibraryInsertInfo.EMPTY",
                                flags = Flags.HIDDEN
                        ),
                    @NiagaraAction(
                                name = "resolveArtifact",
                                parameterType = "BLibraryCoordinates",
                                defaultValue = "BLibraryCoordinates.makeEmpty()",
                                returnType = "BOrd",
                                flags = Flags.HIDDEN
                        ),
                    @NiagaraAction(
                                name = "simpleSearch",
                                parameterType = "BLibraryInsertInfo",
                                defaultValue = "BLibraryInsertInfo.EMPTY",
                                returnType = "BVector",
                                flags = Flags.HIDDEN
                        ),
                    @NiagaraAction(
                                name = "artifactVersions",
                                parameterType = "BLibraryCoordinates",
                                defaultValue = "BLibraryCoordinates.makeEmpty()",
                                returnType = "BVector",
                                flags = Flags.HIDDEN
                        )
                }
        )
public class BWbLibraryService
        extends BWbService
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
    public static final Action artifactExists = newAction(Flags.HIDDEN, BLibraryCoordinates.makeEmpty(), null);
    // Each wrapper goes through invoke, so the call is dispatched to the matching doXxx method and
    // the result is cast to the declared return type.
    public BBoolean artifactExists(BLibraryCoordinates parameter)
        { return (BBoolean)invoke(artifactExists, parameter, null); }
    public static final Action insertArtifact = newAction(Flags.HIDDEN, BLibraryInsertInfo.EMPTY, null);
    public void insertArtifact(BLibraryInsertInfo parameter)
        { invoke(insertArtifact, parameter, null); }
    public static final Action resolveArtifact = newAction(Flags.HIDDEN, BLibraryCoordinates.makeEmpty(), null);
    public BOrd resolveArtifact(BLibraryCoordinates parameter)
        { return (BOrd)invoke(resolveArtifact, parameter, null); }
    public static final Action simpleSearch = newAction(Flags.HIDDEN, BLibraryInsertInfo.EMPTY, null);
    public BVector simpleSearch(BLibraryInsertInfo parameter)
        { return (BVector)invoke(simpleSearch, parameter, null); }
    public static final Action artifactVersions = newAction(Flags.HIDDEN, BLibraryCoordinates.makeEmpty(), null);
    public BVector artifactVersions(BLibraryCoordinates parameter)
        { return (BVector)invoke(artifactVersions, parameter, null); }
    //@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BWbLibraryService.class);

    /**
     * Start up the library service and identify the directory that will be used for this service,
     * if the directory is not found then create it.  Note that the name of the folder is
     * determined by the REPO_FOLDER global variable.
     */
    @Override
    public void serviceStarted()
            throws Exception
    {
        // The repository lives in a folder of this name directly under the Niagara user home.
        repoBase = new File(Sys.getNiagaraUserHome(), REPO_FOLDER);
        if (!repoBase.exists())
        {
            // mkdir creates only the last directory level, so the user home must already exist.
            repoBase.mkdir();
        }
        // Create an instance of the library repository.
        libraryRepository = new LibraryRepository(repoBase);
    }

    ////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

    /**
     * Does the artifact exist in the repository?
     *
     * @param coordinates Library coordinates to identify the artifact.
     * @return true, if the artifact exists.
     */
    public BBoolean doArtifactExists(BLibraryCoordinates coordinates)
    {
        // Requires serviceStarted to have run, since libraryRepository is only assigned there.
        BIFile artifact = libraryRepository.getArtifact(coordinates.getGroupId(),
                coordinates.getArtifactId(),
                coordinates.getPackaging(),
                coordinates.getVersion());
        // A null result means the coordinates are unknown to the repository.
        if (artifact == null)
        {
            return BBoolean.FALSE;
        }
        // A known artifact may still lack its file on disk, so the local file is checked as well.
        File artifactFile = BFileSystem.INSTANCE.pathToLocalFile(artifact.getFilePath());
        return BBoolean.make(artifactFile.exists());
    }

    /**
     * Copy a specified file resource into the library repository and save the metadata that
     * is provided.
     *
     * @param insertInfo file path, coordinates and search metadata needed to insert an artifact.
     */
    public void doInsertArtifact(BLibraryInsertInfo insertInfo)
    {
        // Get file resource to be inserted.
        BIFile source = BFileSystem.INSTANCE.findFile(new FilePath(insertInfo.getFilepath()));
        // Nothing is inserted when the source file path does not resolve to a file.
        if (source == null)
        {
            logger.warning(lex.getText("LibraryService.artifactNotResolved", new Object[] {insertInfo.getFilepath()}));
            return;
        }
        // Names and values are parallel arrays paired by index.
        Map<String, String> metadata = new HashMap<>();
        // Fill in metadata to be added and inserted into the database.
        String[] metadataNames = insertInfo.getMetadataNames().getNames();
        // Metadata names and values are both read as slot names of their containers.
        String[] metadataValues = insertInfo.getMetadataValues().getNames();
        // If there are no metadata entries defined or the number of names does not equal to the number of values
        // then no metadata is added.
        if ((metadataNames.length > 0) && (metadataNames.length == metadataValues.length))
        {
            // A repeated name keeps only its last value, since later puts overwrite earlier ones.
            for (int i = 0; i < metadataNames.length; i++)
            {
                metadata.put(metadataNames[i], metadataValues[i]);
            }
        }
        // The artifact is inserted even when the metadata was dropped for a length mismatch. One
        // shared empty list is passed on every call.
        libraryRepository.insert(source,
                insertInfo.getGroupId(),
                insertInfo.getArtifactId(),
                insertInfo.getPackaging(),
                insertInfo.getVersion(),
                metadata, EMPTY_LIST);
    }

    /**
     * Deletes an artifact "source" file.
     *
     * @param filepath path of the source file to delete.
     */
    public static final Action deleteArtifactSource = newAction(Flags.HIDDEN, BString.DEFAULT, null);

    public void doDeleteArtifactSource(BString filepath)
    {
        // The path is built from the string form of the BString parameter.
        FilePath deletePath = new FilePath(filepath.toString());
        BIFile source = BFileSystem.INSTANCE.findFile(deletePath);
        if (source == null)
            return;
        try
        {
            source.delete();
        }
        catch (IOException e)
        {
            // A failed delete is only logged; the caller is not told.
            logger.warning(lex.getText("LibraryService.deleteSourceArtifact", new Object[] {filepath}));
        }
    }

    /**
     * Resolve the library coordinates to the file system artifact ord.
     *
     * @param coordinates Library coordinates that needs to be resolved for this repository.
     * @return The absolute ord for the artifact.
     */
    public BOrd doResolveArtifact(BLibraryCoordinates coordinates)
    {
        // Uses the same four coordinates as doArtifactExists.
        BIFile artifactFile = libraryRepository.getArtifact(coordinates.getGroupId(),
                coordinates.getArtifactId(),
                coordinates.getPackaging(),
                coordinates.getVersion());
        if (artifactFile == null)
        {
            // Returns BOrd.NULL rather than null for unknown coordinates, so callers must test for
            // it.
            return BOrd.NULL;
        }
        return artifactFile.getAbsoluteOrd();
    }

    /**
     * Search the repository for library coordinates matching the given metadata.
     * Note that only the groupId, packaging, metadata name and metadata value
     * will be used in the search criteria.
     *
     * @param insertInfo metadata to be queried against.
     * @return return a list of library coordinates that exist in the repository based on the incoming query metadata.
     */
    public BVector doSimpleSearch(BLibraryInsertInfo insertInfo)
    {
        BVector resultVector = new BVector();

        // Names and values pair by index. Mismatched lengths or an empty list return an empty
        // vector.
        String[] metadataNames = insertInfo.getMetadataNames().getNames();
        String[] metadataValues = insertInfo.getMetadataValues().getNames();
        // If there are no metadata entries defined or the number of names does not equal to the number of values
        // then do nothing.
        if ((metadataNames.length > 0) && (metadataNames.length == metadataValues.length))
        {
            for (int i = 0; i < metadataNames.length; i++)
            {
                // Runs one search per name/value pair, and every result is added to the same
                // vector. Matches from different pairs are therefore combined, not narrowed.
                List<BLibraryCoordinates> results = libraryRepository.searchRepository(insertInfo.getGroupId(),
                        insertInfo.getPackaging(),
                        metadataNames[i],
                        metadataValues[i]);
                results.forEach(result -> {
                    StringBuilder name = new StringBuilder();
                    // Dots become underscores to form a slot name. For example, group "a.b",
                    // artifact "lib", packaging "jar" and version "1.0" give "a_b_lib_jar_1_0".
                    name.append(result.getGroupId().replace('.', '_'))
                            .append('_')
                            .append(result.getArtifactId())
                            .append('_')
                            .append(result.getPackaging())
                            .append('_')
                            .append(result.getVersion().replace('.', '_'));
                    // A coordinate matched by two pairs yields the same slot name twice, so it is
                    // added only once.
                    if (resultVector.get(name.toString()) == null)
                        resultVector.add(name.toString(), result);
                });
            }
        }

        return resultVector;
    }

    /**
     * Return a BVector that contains the versions for the passed in library coordinates.
     *
     * @param coordinates library coordinates that this service must find the
     *                    versions for this set of artifacts.
     * @return the versions, keyed by "V_" plus the version with periods replaced by underscores.
     */
    public BVector doArtifactVersions(BLibraryCoordinates coordinates)
    {
        BVector resultVector = new BVector();
        // Version is not part of the lookup; all stored versions for the group, artifact and
        // packaging come back.
        List<String> results = libraryRepository.getArtifactVersions(coordinates.getGroupId(), coordinates.getArtifactId(), coordinates.getPackaging());
        // The "V_" prefix keeps the slot name from starting with a digit. For example, "1.2.3" is
        // stored as "V_1_2_3" with the value "1.2.3".
        results.forEach(result -> resultVector.add("V_" + result.replace('.', '_'), BString.make(result)));
        return resultVector;
    }

    /**
     * Return the library service repository base path.
     *
     * @return the base file for the library directory.
     */
    public BIFile getLibraryRepoBase()
    {
        // Valid only after serviceStarted has created the repository.
        return libraryRepository.getLibraryHome();
    }

    @Override
    public AgentList getAgents(Context cx)
    {
        AgentList agents = super.getAgents(cx);
        // Moves the service view to the top so it opens as the default view.
        agents.toTop("library:WbLibraryServiceView");
        return agents;
    }

    public BIcon getIcon()
    {
        return icon;
    }

    /**
     * Define the logger that will be used for this module (library).
     */
    public static final Logger logger = Logger.getLogger("library");

    // Shared by the spec view for its labels and messages.
    public static Lexicon lex = Lexicon.make("library");

    private static final BIcon icon = BIcon.std("book.png");

    // Base name of the directory that will be realized under the user home directory.
    private static String REPO_FOLDER = "library";

    private static Map<String, String> EMPTY_MAP = new HashMap<>(0);
    private static List<BLibraryCoordinates> EMPTY_LIST = new ArrayList<>(0);

    // Static, so the base folder is shared by every instance and reassigned each time a service
    // starts.
    private static File repoBase = null;

    // Static and null until serviceStarted runs; every action depends on it.
    private static LibraryRepository libraryRepository;

    String selectedFilePath;
}
