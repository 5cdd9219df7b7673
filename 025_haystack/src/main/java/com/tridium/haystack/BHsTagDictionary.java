package com.tridium.haystack;

import com.tridium.sys.module.BModulePaletteNode;
import com.tridium.tagdictionary.util.ImportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.file.types.text.BCsvFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.TagGroupInfo;
import javax.baja.tagdictionary.BSmartTagDictionary;
import javax.baja.tagdictionary.BTagDictionary;
import javax.baja.tagdictionary.BTagGroupInfo;
import javax.baja.tagdictionary.BTagGroupInfoList;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRule;
import javax.baja.tagdictionary.BTagRuleCondition;
import javax.baja.tagdictionary.BTagRuleList;
import javax.baja.tagdictionary.TagRule;
import javax.baja.util.Lexicon;

/**
 * The Haystack Tag Dictionary defines dictionary of tags, tag-groups, and tag-rules
 * used for importing the Niagara object model into Haystack.
 * <p>
 * The Haystack Tagging Guidelines and Rules are defined on the
 * <a href='http://project-haystack.org/doc/TaggingModel'>Haystack website</a>.
 * <p>
 * The tag dictionary, tag groups, and tag rules may be added, changed,
 * or deleted from this dictionary.  Since the haystack tag dictionary is
 * frozen by default, it is suggested the tag dictionary be saved
 * before making changes.
 * <p>
 * The dictionary used during import is based on the {@code tags.csv} and {@code equip.csv}
 * files in the module's data directory, optionally merged with the files referenced by
 * the {@code tagsImportFile} and {@code equipImportFile} properties.
 */

@NiagaraType
@NiagaraProperty(
  name = "namespace",
  type = "String",
  defaultValue = "hs",
  override = true,
  flags = Flags.READONLY
)
@NiagaraProperty(
  name = "frozen",
  type = "boolean",
  defaultValue = "true",
  override = true,
  flags = Flags.READONLY
)
@NiagaraProperty(
  name = "version",
  type = "String",
  defaultValue = "\"1.0\"",
  flags = Flags.READONLY
)
@NiagaraProperty(
  name = "tagsImportFile",
  type = "BOrd",
  defaultValue = "BOrd.DEFAULT"
)
@NiagaraProperty(
  name = "equipImportFile",
  type = "BOrd",
  defaultValue = "BOrd.DEFAULT"
)
@NiagaraActions({
  @NiagaraAction(name = "importDictionary", flags = Flags.ASYNC),
  @NiagaraAction(
    name = "makeImportFiles",
    parameterType = "BOrd",
    defaultValue = "BOrd.NULL",
    facets = @Facet(name = "BFacets.FIELD_EDITOR", value = "\"workbench:DirectoryOrdFE\"")
  )
})
public class BHsTagDictionary
  extends BSmartTagDictionary
{
  @Override
  public void started()
    throws Exception
  {
    // Only imports here when the station is already running, for example when the dictionary is
    // added to a live station. At station boot, stationStarted does the import instead, so it runs
    // once.
    super.started();
    if (Sys.isStationStarted()) { doImportDictionary(null); }
  }

  @Override
  public void stationStarted()
    throws Exception
  {
    super.stationStarted();
    // At every station start, the stored dictionary is reloaded so it matches the module's CSV
    // data.
    doImportDictionary(null);
  }

  @Override
  public String toString(Context cx)
  {
    String name = getName();
    if (name != null)
    {
      return LEXICON.getText("tag.dictionary.shortName", new Object[] { name });
    }
    else
    {
      return super.toString(cx);
    }
  }

  @Override
  public BValue getActionParameterDefault(Action action)
  {
    // Returns the importDictionary action's own parameter default instead of using the superclass
    // lookup.
    if (action.equals(importDictionary))
    {
      return action.getParameterDefault();
    }
    else
    {
      return super.getActionParameterDefault(action);
    }
  }

  // Builds a new frozen dictionary from the module's tags.csv and equip.csv, merged with the
  // optional import files. It does not change this instance. If the tag import faults, the
  // dictionary is returned without tag groups, so callers must check its status.
  public BTagDictionary getStandardDictionary()
  {
    BModule module = TYPE.getModule();
    BIFile dataDir = module.findFile(new FilePath("/com/tridium/haystack/data"));
    BIFile tagCsv  = module.getChild(dataDir, TAGS_FILE_NAME);
    BIFile equipCsv = module.getChild(dataDir, EQUIP_FILE_NAME);

    HashMap<String,String[]> mergeTags = new HashMap<>();
    HashMap<String,String[]> mergeEquip = new HashMap<>();
    try
    {
      BOrd tagsImportFileOrd = getTagsImportFile();
      BOrd equipImportFileOrd = getEquipImportFile();

      // BOrd.DEFAULT means no merge file is set. An ord that resolves to anything other than a CSV
      // file is ignored without a warning.
      if (!tagsImportFileOrd.equals(BOrd.DEFAULT))
      {
        BObject bObject = tagsImportFileOrd.resolve(this).get();
        if (bObject instanceof BCsvFile)
        {
          mergeTags = HsImportUtil.importMergeCsv((BCsvFile)bObject, true);
        }
      }
      if (!equipImportFileOrd.equals(BOrd.DEFAULT))
      {
        BObject bObject = equipImportFileOrd.resolve(this).get();
        if (bObject instanceof BCsvFile)
        {
          // Equip merges are used only when the tags merge produced entries. An empty or unset
          // tags merge file causes the equip merge file to be skipped, and a warning names the
          // tags ord.
          if (!mergeTags.isEmpty())
          {
            mergeEquip = HsImportUtil.importMergeCsv((BCsvFile)bObject, false);
          }
          else
          {
            LOGGER.warning( LEXICON.getText("importEquipFile.missingImportTags", new Object [] { tagsImportFileOrd }) );
          }
        }
      }
    }
    catch (Exception e)
    {
      // A failure while resolving or parsing either merge file is logged, and the import
      // continues. Merges read before the failure are kept, so a good tags file still applies even
      // if the equip file fails.
      LOGGER.log( Level.WARNING, e,  () -> "Error retrieving the tags and equip import files" );
    }

    BHsTagDictionary newDictionary = new BHsTagDictionary();
    newDictionary.setNamespace( HS_NAME_SPACE );
    newDictionary.setFrozen( true );

    if (tagCsv instanceof BCsvFile)
    {
      HsImportUtil.importTags(newDictionary, (BCsvFile)tagCsv, mergeTags);
      // Stops before importing equip groups on top of a faulted tag set. implImportDictionary
      // copies this fault onto the live dictionary.
      if (newDictionary.getStatus().isFault()) { return newDictionary; }
    }
    else
    {
      LOGGER.warning("Could not import tags from " + TAGS_FILE_NAME);
    }

    if (equipCsv instanceof BCsvFile)
    {
      HsImportUtil.importEquip(newDictionary, (BCsvFile)equipCsv, mergeEquip);
    }
    else
    {
      LOGGER.warning("Could not import tag groups from " + EQUIP_FILE_NAME);
    }

    return newDictionary;
  }

  // Creates tagsMerge.csv and equipMerge.csv in the chosen directory, seeded from the module files
  // with 3 and 2 header rows. An existing file is never overwritten. If only tagsMerge.csv exists,
  // equipMerge.csv is still created, and the exception then names the tags path.
  public void doMakeImportFiles(BOrd destination)
    throws Exception
  {
    // The destination must resolve to a directory, or this cast fails.
    BDirectory destDir = (BDirectory)destination.resolve().get();
    FilePath tagsImportFilePath = destDir.getFilePath().merge( TAGS_IMPORT_FILE_NAME );
    FilePath equipImportFilePath = destDir.getFilePath().merge( EQUIP_IMPORT_FILE_NAME );

    BModule module = TYPE.getModule();
    BIFile dataDir = module.findFile(rcFilePath);
    BIFile tagCsv  = module.getChild(dataDir, TAGS_FILE_NAME);
    BIFile equipCsv = module.getChild(dataDir, EQUIP_FILE_NAME);

    BFileSystem fileSystem = BFileSystem.INSTANCE;
    boolean tagsMergeExist = fileSystem.findFile(tagsImportFilePath) != null;
    boolean equipMergeExist = fileSystem.findFile(equipImportFilePath) != null;

    if (!tagsMergeExist)
    {
      BIFile tagsMergeFile = fileSystem.makeFile(tagsImportFilePath);
      HsImportUtil.makeImportFile(tagCsv, tagsMergeFile, TAGS_HEADER_SIZE);
    }

    if (!equipMergeExist)
    {
      BIFile equipMergeFile = fileSystem.makeFile(equipImportFilePath);
      HsImportUtil.makeImportFile(equipCsv, equipMergeFile, EQUIP_HEADER_SIZE);
    }

    // Thrown only after any missing file has been created, so the error lists just the files that
    // were left unchanged.
    if (tagsMergeExist && equipMergeExist)
    {
      throw new RuntimeException( LEXICON.getText("makeImportFile.filesExist", new Object[] { tagsImportFilePath + ", " + equipImportFilePath }) );
    }
    else if (tagsMergeExist)
    {
      throw new RuntimeException( LEXICON.getText("makeImportFile.filesExist", new Object[] { tagsImportFilePath }) );
    }
    else if (equipMergeExist)
    {
      throw new RuntimeException( LEXICON.getText("makeImportFile.filesExist", new Object[] { equipImportFilePath }) );
    }
  }

  public void doImportDictionary(Context cx)
  {
    // A dictionary in a module palette is not part of a station, so import is refused there.
    if (getSpace() instanceof BModulePaletteNode)
    {
      LOGGER.warning("Haystack.importDictionary action does not function in a module palette.");
      return;
    }

    // Runs on its own thread, so station startup and the async action do not wait while the CSV
    // files are read and many slots are rewritten.
    new Thread(() -> { synchronized (importLock) { implImportDictionary(cx); } }).start();
  }

  private void implImportDictionary(Context cx)
  {
    BHsTagDictionary newDictionary = (BHsTagDictionary)getStandardDictionary();

    // On a fault, only the status and cause are copied. The existing definitions are left as they
    // are.
    if (newDictionary.getStatus().isFault())
    {
      // import should have logged details about the specific failures
      setStatus(newDictionary.getStatus());
      setFaultCause(newDictionary.getFaultCause());
      LOGGER.severe(LEXICON.getText("importDictionary.didNotImport"));
      return;
    }
    else if (equivalent(newDictionary, this))
    {
      LOGGER.fine(() -> getName() + " tag dictionary is up to date.");
      return;
    }

    LOGGER.info(() -> getName() + " tag dictionary is out of date or has been modified.");

    // Frozen is cleared only for the update. The finally block restores it even when an update
    // throws, so the dictionary never stays editable.
    try
    {
      // overwrite existing entries
      setFrozen(false);
      ImportUtil.updateTags(newDictionary.getTagDefinitions(), getTagDefinitions(), cx);
      updateTagGroups(newDictionary.getTagGroupDefinitions(), getTagGroupDefinitions(), cx);
      ImportUtil.updateRelations(newDictionary.getRelationDefinitions(), getRelationDefinitions(), cx);
      updateTagRules(newDictionary.getTagRules(), getTagRules(), cx);
      // The version is set last. If an earlier step throws, the old version remains, and the next
      // import still sees the dictionary as out of date.
      setVersion(newDictionary.getVersion());
    }
    finally
    {
      setFrozen(true);
    }

    LOGGER.info(() -> getName() + " tag dictionary has been reloaded.");
  }

  /**
   * Determine if the source tag dictionary is equivalent to the base
   * tag dictionary.  Equivalent means namespace, version, frozen state and
   * all children are equivalent to each other.
   *
   * @param source Tag Dictionary that changes are being copied from
   * @param dest   Tag Dictionary that changes are being copied to
   *
   * @return true if there are no differences, otherwise false
   */
  public static boolean equivalent(BHsTagDictionary source, BHsTagDictionary dest)
  {
    // Returns on the first difference, checking the simple fields before the child lists.
    if (!source.getNamespace().equals(dest.getNamespace()))
    {
      LOGGER.fine(() -> "Source namespace (" + source.getNamespace() +
        ") does not match the destination namespace (" + dest.getNamespace() + ')');
      return false;
    }

    if (!source.getVersion().equals(dest.getVersion()))
    {
      LOGGER.fine(() -> "Source dictionary version (" + source.getVersion() +
        ") does not match the destination dictionary version (" + dest.getVersion() + ')');
      return false;
    }

    // The rebuilt dictionary is always frozen. A dictionary a user left unfrozen therefore never
    // matches, and the next import rewrites it.
    if (source.getFrozen() != dest.getFrozen())
    {
      LOGGER.fine(() -> "Source isFrozen (" + source.getFrozen() +
        ") does not match the destination isFrozen (" + dest.getFrozen() + ')');
      return false;
    }

    if (!source.getTagDefinitions().equivalent(dest.getTagDefinitions()))
    {
      // The per-tag walk runs only when FINE is enabled. It pairs tags by index up to the shorter
      // list, so one inserted tag can cause every later pair to be reported.
      if (LOGGER.isLoggable(Level.FINE))
      {
        LOGGER.fine("Source tags do not match the destination tags");

        BTagInfo[] sourceTags = source.getTagDefinitions().getChildren(BTagInfo.class);
        BTagInfo[] destTags = dest.getTagDefinitions().getChildren(BTagInfo.class);

        for (int i = 0; i < sourceTags.length && i < destTags.length; ++i)
        {
          if (!sourceTags[i].equivalent(destTags[i]))
          {
            LOGGER.fine("Source tag " + sourceTags[i].getTagId() + " is not equivalent to " + destTags[i].getTagId());
          }
        }
      }
      return false;
    }

    if (!equivalent(source.getTagGroupDefinitions(), dest.getTagGroupDefinitions()))
    {
      LOGGER.fine("Source tag groups do not match the destination tag groups");
      return false;
    }

    if (!source.getRelationDefinitions().equivalent(dest.getRelationDefinitions()))
    {
      LOGGER.fine("Source relations do not match the destination relations");
      return false;
    }

    if (!equivalent(source.getTagRules(), dest.getTagRules()))
    {
      LOGGER.fine("Source tag rules do not match destination tag rules");
      return false;
    }

    return true;
  }

  /**
   * Determine if the source tag group list is equivalent to the base tag group list.
   * Equivalent means name and all children are equivalent to each other.
   *
   * @param sourceList Tag group list that changes are being copied from
   * @param destList Tag group list that changes are being copied to
   *
   * @return true if there are no differences, otherwise false
   */
  private static boolean equivalent(BTagGroupInfoList sourceList, BTagGroupInfoList destList)
  {
    // create an identical list that doesn't include hidden components
    BTagGroupInfoList destListNonHidden = new BTagGroupInfoList();
    // Hidden groups, such as custom groups hidden by updateTagGroups, are left out. This keeps
    // them from counting as a difference on the next import. Each group is copied so the original
    // stays under destList.
    for (Property property : destList.getProperties())
    {
      if (!Flags.isHidden(destList, property))
      {
        destListNonHidden.add(property.getName(), destList.get(property).newCopy(true));
      }
    }

    return destListNonHidden.equivalent(sourceList);
  }

  /**
   * Update the base tag groups to match the source tag groups.
   *
   * @param sourceList Source of changes being copied
   * @param destList Base that is being updated
   * @param cx context
   */
  private static void updateTagGroups(BTagGroupInfoList sourceList, BTagGroupInfoList destList, Context cx) {
    // update hs tag groups and hide custom (non-hs) tag groups
    ArrayList<BTagGroupInfo> removeList = new ArrayList<>();
    // Groups that exist in the source are updated in place. Groups missing from the source are
    // hidden rather than removed, so custom groups are kept.
    for (TagGroupInfo tgi : destList)
    {
      BTagGroupInfo destTagGroup = (BTagGroupInfo) tgi;

      BTagGroupInfo sourceTagGroup = ((BTagGroupInfo) sourceList.get(destTagGroup.getName()));
      if (sourceTagGroup != null)
      {
        // A copy is used because the source validity belongs to the newly built dictionary.
        destTagGroup.setValidity((BTagRuleCondition) sourceTagGroup.getValidity().newCopy(true));
        ImportUtil.updateTags(sourceTagGroup.getTagList(), destTagGroup.getTagList(), cx);
        // a group hidden by an earlier import is shown again once the source holds it again
        Property property = destTagGroup.getPropertyInParent();
        destList.setFlags(property, destList.getFlags(property) & ~Flags.HIDDEN);
      }
      else { hideComponent(destTagGroup); }
    }
    // remove custom tag groups
    for (BTagGroupInfo removeGroup : removeList)
    {
      removeGroup.getParent().asComponent().remove(removeGroup);
    }

    // add missing hs tag groups to the dictionary
    for (TagGroupInfo tgi : sourceList)
    {
      BTagGroupInfo sourceTagGroup = (BTagGroupInfo) tgi;

      String name = sourceTagGroup.getName();
      // Adds copies of source groups missing from the live list. Groups with existing names were
      // already updated above.
      if (destList.get(name) == null) { destList.add(name, sourceTagGroup.newCopy(true), cx); }
    }

    // order by name for user friendly view
    HsImportUtil.orderByName(destList);
  }

  /**
   * Hide the component from any views.
   *
   * @param component to hide
   */
  private static void hideComponent(BComponent component)
  {
    // The component must have a parent component. The hidden flag is OR-ed in, so flags already on
    // the slot are kept.
    BComponent parent = component.getParentComponent();
    Property property = component.getPropertyInParent();
    parent.setFlags(property, parent.getFlags(property) | Flags.HIDDEN);
  }

  /**
   * Determine if the source tag rule list is equivalent to the base tag rule list.
   * Equivalent means every source tag rule has an equivalent tag rule of the same
   * name in the base list.
   *
   * @param sourceList Tag rule list that changes are being copied from
   * @param destList Tag rule list that changes are being copied to
   *
   * @return true if there are no differences, otherwise false
   */
  private static boolean equivalent(BTagRuleList sourceList, BTagRuleList destList)
  {
    // Only source names are checked. Extra rules in destList, such as custom rules, do not make
    // the lists differ.
    for (Property sourceProperty : sourceList.getProperties())
    {
      BValue destProperty = destList.get(sourceProperty.getName());
      if (destProperty == null || !destProperty.equivalent(sourceList.get(sourceProperty))) { return false; }
    }

    return true;
  }

  /**
   * Update the base tag rules to match the source tag rules.
   *
   * @param sourceList Source of changes being copied
   * @param destList Base that is being updated
   */
  private static void updateTagRules(BTagRuleList sourceList, BTagRuleList destList, Context cx) {
    // Rules are added or replaced by name and never removed, so custom rules with other names
    // remain.
    for (TagRule tagRule: sourceList)
    {
      String name = ((BTagRule)tagRule).getName();
      if (destList.get(name) == null) { destList.add(name, ((BTagRule)tagRule).newCopy(true), cx); }
      else { destList.set(name, ((BTagRule)tagRule).newCopy(true), cx); }
    }

    // order by name for user friendly view
    HsImportUtil.orderByName(destList);
  }

  // Read-only overrides of inherited slots. Import always resets frozen to true.
  public static final Property namespace = newProperty(Flags.READONLY, "hs", null);

  public static final Property frozen = newProperty(Flags.READONLY, true, null);

  public static final Property version = newProperty(Flags.READONLY, "1.0", null);

  public String getVersion() { return getString(version); }

  public void setVersion(String v) { setString(version, v, null); }

  // BOrd.DEFAULT means no tags merge file is used.
  public static final Property tagsImportFile = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getTagsImportFile() {return (BOrd)get(tagsImportFile);}
  public void setTagsImportFile(BOrd v) {set(tagsImportFile, v, null);}

  public static final Property equipImportFile = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getEquipImportFile() {return (BOrd)get(equipImportFile);}
  public void setEquipImportFile(BOrd v) {set(equipImportFile, v, null);}

  //region Action
  public static final Action importDictionary = newAction(Flags.ASYNC, null);

  public void importDictionary() {invoke(importDictionary, null, null);}

  public static final Action makeImportFiles = newAction(0, BOrd.NULL, BFacets.make(BFacets.FIELD_EDITOR, "workbench:DirectoryOrdFE"));

  public void makeImportFiles(BOrd parameter) {invoke(makeImportFiles, parameter, null);}
  //endregion Action

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHsTagDictionary.class);

  // Names
  public static final String HS_NAME_SPACE = "hs";

  // Import/Expected Header Sizes
  private static final int TAGS_HEADER_SIZE  = 3;
  // Number of header rows copied from the module CSV when seeding a new merge file.
  private static final int EQUIP_HEADER_SIZE = 2;

  // Import Filenames
  public static final String TAGS_IMPORT_FILE_NAME = "tagsMerge.csv";
  public static final String EQUIP_IMPORT_FILE_NAME = "equipMerge.csv";

  // Export Filenames
  public static final String TAGS_FILE_NAME = "tags.csv";
  public static final String EQUIP_FILE_NAME = "equip.csv";

  // Paths
  public static final FilePath rcFilePath = new FilePath("/com/tridium/haystack/data");

  // Version
  public static final String HAYSTACK_VERSION = "3.0.2";
  // For example, "3.0.2 N.1".
  public static final String TAGS_CSV_FILE_VERSION = HAYSTACK_VERSION + " N.1";

  ////////////////////
  // Haystack Kinds
  ////////////////////
  public static final BString HS_KIND_BOOL   = BString.make("Bool");
  // Kind values that BKindTag assigns to control points.
  public static final BString HS_KIND_NUMBER = BString.make("Number");
  public static final BString HS_KIND_STR    = BString.make("Str");

  // Logger
  private static final Logger LOGGER = Logger.getLogger("tag.haystack");

  // Serializes imports so only one thread rewrites the dictionary at a time
  private final Object importLock = new Object();

  // Lexicon
  private static final Lexicon LEXICON = Lexicon.make("haystack");
}
