package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BAlways;
import com.tridium.tagdictionary.condition.BAnd;
import com.tridium.tagdictionary.condition.BBooleanFilter;
import com.tridium.tagdictionary.condition.BHasAncestor;
import com.tridium.tagdictionary.condition.BIsTypeCondition;
import com.tridium.tagdictionary.condition.BOr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.file.BIFile;
import javax.baja.file.types.text.BCsvFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.SortUtil;
import javax.baja.nre.util.TextUtil;
import javax.baja.registry.TypeInfo;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BMarker;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tagdictionary.BRelationInfo;
import javax.baja.tagdictionary.BRelationInfoList;
import javax.baja.tagdictionary.BSimpleTagInfo;
import javax.baja.tagdictionary.BTagGroupInfo;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagInfoList;
import javax.baja.tagdictionary.BTagRule;
import javax.baja.tagdictionary.BTagRuleCondition;
import javax.baja.tagdictionary.BTagRuleList;
import javax.baja.units.BUnit;
import javax.baja.units.UnitDatabase;
import javax.baja.units.UnitException;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

/**
 * This class contains common utility functions for importing tags, relations,
 * tag groups and merges from the Haystack csv files into a haystack tag dictionary.
 */
final class HsImportUtil
{
  /**
   * No instances; all members are static.
   */
  private HsImportUtil()
  {
  }

  /**
   * Utility function to create a new import file from the source parameter.  The header
   * lines are copied unchanged; every other non-empty line that does not start with **
   * is prefixed with "## ".
   * @param source - file representing the unmodified source to import
   * @param dest - the file to place the modifications into
   * @param headerSize - number of header lines copied unchanged
   */
  static void makeImportFile(BIFile source, BIFile dest, int headerSize)
  {
    try (InputStream in = source.getInputStream();
         OutputStream out = dest.getOutputStream())
    {

      //first, add the defined number of lines and stuff them into the dest file
      for (int ii = 0; ii < headerSize; ii++)
        out.write(readLine(in).getBytes());

      //now process the data lines, prefixing them with "## ";
      //blank lines and lines starting with ** are copied as they are
      while (in.available() > 0)
      {
        String line = readLine(in);
        if (line.isEmpty() || line.startsWith("**"))
          out.write(line.getBytes());
        else
        { out.write("## ".getBytes());
          out.write(line.getBytes());
        }
      }
      out.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Utility function to import the equipment tag groups from the equip csv file.
   * Will process until there is nothing in the input stream, meaning the file
   * is at its end.  This will parse the data array lines that are part of the
   * equipment csv file.  Lines starting with ** and blank lines are ignored.
   * @param dictionary the dictionary file to parse the importFile with.
   * @param equipFile file representing the equipment import file to process
   * @param mergeEquip the set of equipment to be merged in to this import state,
   * note: the parsed equipment that matches a name will be replaced and the field will be cleared.
   */
  static void importEquip(BHsTagDictionary dictionary, BCsvFile equipFile, Map<String, String[]> mergeEquip)
  {
    // import the standard haystack compliant equipment first
    try (InputStream in = equipFile.getInputStream())
    {
      //there are two header lines that we'll throw away
      readLine(in);
      readLine(in);

      while (in.available() > 0)
      {
        // trim also removes the newline that readLine keeps.
        String line = readLine(in).trim();
        //process all non-commented-out lines
        if (!line.isEmpty() && !line.startsWith("**"))
        {
          String[] elems = TextUtil.splitAndTrim(line, ',');
          if (elems.length < 7)
          {
            LOGGER.warning(() -> "equip line skipped because it is less than 7 elements: " + line);
            continue;
          }
          // A row of only commas is skipped without a warning.
          if (areAllElemsEmpty(elems))
            continue;

          String name = elems[INDX_E_NAME];
          if (name.isEmpty())
          {
            // sanity check that we have a name present
            LOGGER.warning(() -> "equip line skipped because its name column is empty: " + line);
            continue;
          }

          if (mergeEquip.containsKey(name))
          {
            // The entry is consumed, so the loop over mergeEquip below sees only non-standard
            // names.
            String[] mergeElems = mergeEquip.remove(name);
            // A merged row too short to hold the remove column is dropped, and the standard row is
            // kept.
            if (mergeElems.length < NAME_AND_REMOVE_MIN_LENGTH)
            {
              LOGGER.warning(() -> "merge equip.csv line skipped because it has less than " + NAME_AND_REMOVE_MIN_LENGTH + " elements: " +
                                   Arrays.toString(mergeElems));
            }
            else
            {
              if ("remove".equalsIgnoreCase(mergeElems[INDX_E_REMOVE]))
              {
                LOGGER.info(() -> "equip " + name + " removed by merged equip.csv");
                continue; // skip this parsed equip
              }

              // A merged row that is not a remove but lacks any of the seven columns is ignored,
              // and the standard row is kept.
              if (mergeElems.length < INDX_E_MIN)
              {
                LOGGER.warning(() -> "merge equip.csv line skipped because it is less than 7 elements: " + Arrays.toString(mergeElems));
              }
              else
                elems = mergeElems;
            }
          }

          processTagGroupLine(name, elems, dictionary);
        }
      }
      
      // now add in any non-standard equipment
      for (Map.Entry<String, String[]> entry : mergeEquip.entrySet())
      {
        String[] mergeElems = entry.getValue();
        if (mergeElems.length < INDX_E_MIN)
        {
          LOGGER.warning(() -> "merge equip.csv line skipped because it is less than " + INDX_E_MIN + " elements: " + 
                               Arrays.toString(mergeElems));
          continue;
        }
        if ("remove".equalsIgnoreCase(mergeElems[INDX_E_REMOVE]))
        {
          LOGGER.warning(() -> "merge equip.csv line requests remove for tag group named " + entry.getKey() +
                               " that does not exist in the standard set: " + Arrays.toString(mergeElems));
          continue;
        }
          
        processTagGroupLine(entry.getKey(), mergeElems, dictionary);
      }

      // in name order, as updateTagGroups leaves the live groups, so that an unchanged import is equivalent
      orderByName(dictionary.getTagGroupDefinitions());
    }
    catch (Exception e)
    {
      // Any exception ends the whole equip import; groups added before it stay.
      LOGGER.log(Level.WARNING, "Error while importing a equip tag groups from equip.csv file", e);
    }
  }

  /**
   * Builds a group from one equip row and adds it under name. When the name is already defined,
   * the first definition stays and this one is only warned about.
   */
  private static void processTagGroupLine(String name, String[] elems, BHsTagDictionary dictionary)
  {
    BTagGroupInfo newGroup = addTagInfoForGroup(dictionary, elems);
    if (newGroup == null)
    {
      LOGGER.warning(() -> "Importing equipment: invalid group on line: " + Arrays.toString(elems));
      return;
    }

    //place the grouping of tags and its name to
    //the tagGroupDefinitions. Warn if it already exists.
    if (dictionary.getTagGroupDefinitions().get(name) != null)
      LOGGER.warning(() -> "TagGroup with this name already exists: " + name);
    else
      dictionary.getTagGroupDefinitions().add(name, newGroup, null);

  }

  private static boolean areAllElemsEmpty(String[] elems)
  {
    for (String elem : elems)
    {
      if (!elem.isEmpty())
        return false;
    }

    return true;
  }

  /**
   * Utility function to import a merge csv file.
   * Will process until there is nothing in the input stream, meaning the file
   * is at its end.
   *
   * @param mergeTagsCsv file representing the merge tags csv file to process.
   * @param includeVersion if the source csv file includes a version line which should be imported
   * @return a HashMap representing the parsed merged tags
   */
  static HashMap<String, String[]> importMergeCsv(BCsvFile mergeTagsCsv, boolean includeVersion)
  {
    // get all the merge tags for importing
    HashMap<String, String[]> mergeTags = new HashMap<>();
    String fileName = mergeTagsCsv.getFileName();
    try (InputStream in = mergeTagsCsv.getInputStream())
    {
      String versionLine = readLine(in);
      if (includeVersion)
      {
        // versionLine still ends with its newline; only the prefix is checked.
        if (!versionLine.startsWith(VERSION_STR))
        {
          LOGGER.severe(LEX.get("tagImport.missingVersion"));
          return mergeTags;
        }

        String[] elems = TextUtil.splitAndTrim(versionLine, ',');
        if (elems.length <= INDX_T_VERSION || elems[INDX_T_VERSION].isEmpty())
        {
          LOGGER.severe(LEX.get("tagImport.missingVersion"));
          return mergeTags;
        }

        // Keyed as "$$version", not by its own name, so it cannot clash with a merged tag named
        // "version". getVersionFrom looks it up under this key.
        elems[INDX_T_NAME] = MERGE_VERSION_STR;
        mergeTags.put(elems[INDX_T_NAME], elems);

        // With includeVersion, three lines come before the data: the version line, this one and
        // the next. Without it, the first line read above is discarded as a header, so only two.
        readLine(in);
      }

      //there are up to two header lines that we'll throw away
      readLine(in);

      while (in.available() > 0)
      {
        String line = readLine(in).trim();
        if (line.isEmpty())
          continue;

        // merge tags read
        if (!line.startsWith("**"))
        {
          String[] elems = TextUtil.splitAndTrim(line, ',');
          if (areAllElemsEmpty(elems))
            continue;

          if (elems[INDX_T_NAME].isEmpty())
          {
            LOGGER.warning(() -> fileName + " line skipped because its name column is empty: " + line);
            continue;
          }

          mergeTags.put(elems[INDX_T_NAME], elems);
        }
      }
    }
    catch (Exception e)
    {
      LOGGER.log(Level.WARNING, "Error while importing the merge tags for the haystack dictionary from: " + fileName, e);
    }

    return mergeTags;
  }

  /**
   * Utility function to import the tags.csv file.
   * Will process until there is nothing in the input stream, meaning the file
   * is at its end.
   * @param dictionary the dictionary file to parse the importFile with.
   * @param csvFile csv file to parse
   * @param mergeTags merged tag values to incorporate into this import tag set.
   * note that the parsed tags that have a matching name are removed from this map and replaced with the merge entry
   */
  static void importTags(BHsTagDictionary dictionary, BCsvFile csvFile, Map<String, String[]> mergeTags)
  {
    BTagInfoList tagInfos = dictionary.getTagDefinitions();
    BRelationInfoList relationInfos = dictionary.getRelationDefinitions();

    // import the standard haystack compliant tags first
    try (InputStream in = csvFile.getInputStream())
    {
      //tags.csv
      //process version line first, error if it is missing
      String versionLine = readLine(in);
      // Without a leading "version" line, the dictionary is faulted and nothing is imported.
      if (!versionLine.startsWith(VERSION_STR))
      {
        LOGGER.severe(LEX.get("tagImport.missingVersion"));
        dictionary.setStatus(BStatus.makeFault(dictionary.getStatus(), true));
        dictionary.setFaultCause(LEX.getText("importDictionary.missingVersion"));
        return;
      }

      // get the version if we can
      String[] elems = TextUtil.splitAndTrim(versionLine, ',');
      String version = getVersionFrom(elems, mergeTags);
      if (version != null)
        dictionary.setVersion(version);

      // and skip the next two lines
      readLine(in);
      //there are two header lines that we'll throw away
      readLine(in);
      while (in.available() > 0)
      {
        String line = readLine(in).trim();
        if (line.isEmpty())
          continue;

        String[] lineElems = TextUtil.splitAndTrim(line, ',');
        if (line.startsWith("**"))
          //very good, we do not want this line
          continue;

        // Every tag row needs its name and type columns.
        if (lineElems.length < 2)
        {
          LOGGER.warning("tag line skipped because it is less than 2 elements: " + line);
          continue;
        }
        if (areAllElemsEmpty(lineElems))
          continue;

        String name = lineElems[INDX_T_NAME];
        if (name.isEmpty())
        {
          LOGGER.warning("tag line skipped because its name column is empty: " + line);
          continue;
        }

        if (mergeTags.containsKey(name))
        {
          // This uses remove(), not get(): each matched merge entry is consumed here, so the loop
          // after this one only sees names absent from the standard file.
          String[] mergeElems = mergeTags.remove(name);
          if (mergeElems.length < NAME_AND_REMOVE_MIN_LENGTH)
          {
            LOGGER.warning(() -> "merge tags.csv line skipped because it has less than " + NAME_AND_REMOVE_MIN_LENGTH + " elements: " +
                                 Arrays.toString(mergeElems));
          }
          else
          {
            // INDX_E_REMOVE is column 1, which in tags.csv is the type column. A merged tag row
            // removes a standard tag by putting "remove" where the type would go.
            if ("remove".equalsIgnoreCase(mergeElems[INDX_E_REMOVE]))
            {
              LOGGER.info(() -> "tag " + name + " removed by merged tags.csv");
              continue; // skip this parsed tag
            }

            // A merged row of two or more columns replaces the parsed row whole, even without the
            // optional columns. processTagLine checks each optional column by length.
            lineElems = mergeElems;
          }
        }

        processTagLine(lineElems, dictionary, relationInfos, tagInfos);
      }

      // now add in any non-standard tags that are contained in the merge set
      for (Map.Entry<String, String[]> entry : mergeTags.entrySet())
      {
        String[] mergeElems = entry.getValue();
        // Entries still here have no standard row. The same two-column minimum applies before the
        // remove column is read.
        if (mergeElems.length < NAME_AND_REMOVE_MIN_LENGTH)
        {
          LOGGER.warning(() -> "merge tags.csv line skipped because it has less than " + NAME_AND_REMOVE_MIN_LENGTH + " elements: " +
                               Arrays.toString(mergeElems));
          continue;
        }
        if ("remove".equalsIgnoreCase(mergeElems[INDX_E_REMOVE]))
        {
          LOGGER.warning(() -> "merge tags.csv line requests remove for tag named " + entry.getKey() +
                               " that does not exist in the standard set: " + Arrays.toString(mergeElems));
          continue;
        }

        processTagLine(mergeElems, dictionary, relationInfos, tagInfos);
      }

      // Sorting after both loops puts standard and merged entries together in name order.
      orderByName(tagInfos);
      orderByName(relationInfos);
    }
    catch (Exception e)
    {
      LOGGER.log(Level.WARNING, "Error while importing a haystack dictionary from tags.csv.", e);
    }
  }

  private static String getVersionFrom(String[] elems, Map<String, String[]> mergeTags)
  {
    String version = null;
    if (elems.length > 1 && elems[INDX_T_NAME].equalsIgnoreCase(VERSION_STR))
    {
      if (!elems[INDX_T_TYPE].isEmpty())
        version = elems[INDX_T_TYPE];

      // The merged version replaces the standard one and carries the lexicon suffix: "1.2" becomes
      // "1.2 " followed by that text. It is read only when the standard row's name is "version".
      // Removing it here keeps it out of the loop that adds non-standard tags.
      if (mergeTags.containsKey(MERGE_VERSION_STR))
      {
        String[] mergeElems = mergeTags.remove(MERGE_VERSION_STR);
        if (mergeElems.length > INDX_T_TYPE && !mergeElems[INDX_T_TYPE].isEmpty())
          version = mergeElems[INDX_T_TYPE] + ' ' + LEX.getText("tagImport.versionSuffix");
      }
    }

    return version;
  }

  private static void processTagLine(String[] elems, BHsTagDictionary dictionary, BRelationInfoList relationInfos, BTagInfoList tagInfos)
  {
    try
    {
      //a new BTagInfo is ready to be born. Define it.
      String type = elems[INDX_T_TYPE];
      String name = elems[INDX_T_NAME];

      // Only a type of exactly "Ref" makes a relation, and the "id" row stays a tag. A lowercase
      // "ref" goes through tagTypeMap instead and becomes a tag with a BOrd default.
      if ("Ref".equals(type) && !"id".equals(name))
      {
        //then we know we have a relation
        BRelationInfo newRelationInfo = new BRelationInfo();
        String smartType = elems.length > INDX_T_SMART_TYPE ? elems[INDX_T_SMART_TYPE] : null;

        boolean isSmartRelation = false;
        if (smartType != null && !smartType.isEmpty())
        {
          //This time we are looking for a BTypeSpec raw string.
          try
          {
            // The resolved instance must be a BRelationInfo. Any failure, a bad cast included,
            // keeps the plain BRelationInfo, and the relation then gets no implied rule.
            newRelationInfo = (BRelationInfo)BTypeSpec.make(smartType).getResolvedType().getInstance();
            isSmartRelation = true;
          }
          catch (Exception e)
          {
            LOGGER.log(Level.WARNING, e, () -> "Invalid smartTagType for: " + name);
          }
        }

        //place the relation in the relationsObjectList
        BRelationInfo addedRelInfo = (BRelationInfo)relationInfos.get(relationInfos.add(name, newRelationInfo));

        if (!isSmartRelation)
          return;

        // From here on, use addedRelInfo, the instance the list holds. addImpliedRule keys the
        // rule by its getName().
        BTagRuleCondition impliedRuleCondition = null;
        // Implied-rule columns 3 to 6 are read only when all four exist, i.e. the length is above
        // 6. A shorter row yields no condition, so a smart relation gets a BAlways rule.
        if (elems.length > INDX_T_IMP_FILTER)
          impliedRuleCondition = makeValidityRule(elems[INDX_T_IMP_HAS_TAGS], elems[INDX_T_IMP_IS_TYPE], elems[INDX_T_IMP_HAS_ANCESTORS], elems[INDX_T_IMP_FILTER]);

        //add an implied rule for the relation to the tagRuleList under the relation name,
        //using BAlways when no condition is given
        if (impliedRuleCondition != null)
          addImpliedRule(dictionary, addedRelInfo, impliedRuleCondition);
        else
          addImpliedRule(dictionary, addedRelInfo, new BAlways());
      }
      else
      {
        //Then we know we have a BTagInfo to deal with.
        Type importType = tagTypeMap.get(type.toLowerCase());
        // The type is lowercased first, so "Marker" and "marker" both match. A kind missing from
        // tagTypeMap drops the whole row.
        if (importType == null)
        {
          //eliminate this line altogether as we have an unknown tag type
          LOGGER.warning(() -> "Type " + type + " not supported; skipping line: " + Arrays.toString(elems));
          return;
        }

        BIDataValue defaultValue;
        if (importType.isAbstract())
        {
          //an abstract type cannot be instantiated, so use the first of its concrete types
          TypeInfo[] concreteTypes = Sys.getRegistry().getConcreteTypes(importType.getTypeInfo());
          defaultValue = (BIDataValue)concreteTypes[0].getInstance();
        }
        else
          defaultValue = (BIDataValue)importType.getInstance();

        //default to a simple tag info; a smartTagType replaces it if it can be resolved
        BTagInfo tagInfo = new BSimpleTagInfo(defaultValue);

        String smartType = elems.length > INDX_T_SMART_TYPE ? elems[INDX_T_SMART_TYPE] : null;
        if (smartType != null && !smartType.isEmpty())
        {
          try
          {
            tagInfo = (BTagInfo)BTypeSpec.make(smartType).getResolvedType().getInstance();
          }
          catch (Exception e)
          {
            if (LOGGER.isLoggable(Level.FINE))
              LOGGER.log(Level.FINE, "Invalid smartTagType for: " + name, e);
            else if (LOGGER.isLoggable(Level.WARNING))
              LOGGER.warning("Invalid smartTagType for: " + name);
          }
        }

        BTagRuleCondition tagValidityRule = null;
        // Validity columns 7 to 10 are read only when the row has at least 11 columns.
        if (elems.length > INDX_T_VR_FILTER)
          tagValidityRule = makeValidityRule(elems[INDX_T_VR_HAS_TAGS], elems[INDX_T_VR_IS_TYPE], elems[INDX_T_VR_HAS_ANCESTORS], elems[INDX_T_VR_FILTER]);

        if (tagValidityRule != null)
          tagInfo.setValidity(tagValidityRule);

        //now create the tag info and place it into the tagInfoList with its name
        BTagInfo addedTag = (BTagInfo)tagInfos.get(tagInfos.add(name, (BValue)tagInfo));

        // addImpliedRule keys the rule by getName(), so it gets addedTag, the instance held by
        // tagInfos, and not the local tagInfo.
        BTagRuleCondition impliedRuleCondition = null;
        if (elems.length > INDX_T_IMP_FILTER)
          impliedRuleCondition = makeValidityRule(elems[INDX_T_IMP_HAS_TAGS], elems[INDX_T_IMP_IS_TYPE], elems[INDX_T_IMP_HAS_ANCESTORS], elems[INDX_T_IMP_FILTER]);

        //if there is an implied rule for the tag, put it into the
        //tagRuleList under the tag name
        if (impliedRuleCondition != null)
        {
          addImpliedRule(dictionary, addedTag, impliedRuleCondition);
        }

        //if there are additional units associated with the tag add them to the dynamic slots
        String units = elems.length > INDX_T_UNITS ? elems[INDX_T_UNITS] : null;
        if (units != null && !units.isEmpty())
        {
          try
          {
            BUnit defUnit = UnitDatabase.getUnit(units);
            BFacets defFacets = BFacets.makeNumeric(defUnit, PRECISION_2);
            addedTag.add("defFacets", defFacets);
          }
          catch (UnitException e)
          {
            LOGGER.log(Level.FINE, e, () -> "Unit " + units + " not found");
          }
        }
      }
    }
    catch (Exception e)
    {
      // Catching per row lets one bad row be logged while the rest of the file still imports.
      LOGGER.log(Level.WARNING, "Error while importing a haystack dictionary from tags.csv.", e);
    }
  }

  /**
   * Order the dynamic properties of the given component by name.
   */
  static void orderByName(BComponent comp)
  {
    Property[] properties = comp.getDynamicPropertiesArray();

    if (properties.length <= 0)
      return;

    String[] keys = new String[properties.length];
    for (int i = 0; i < properties.length; i++)
    {
      keys[i] = properties[i].getName();
    }

    // Sorts properties in step with their names, then reorders the component's dynamic slots to
    // match.
    SortUtil.sort(keys, properties, true);
    comp.reorder(properties);
  }

  private static void addImpliedRule(BHsTagDictionary dictionary, BTagInfo tagInfo, BTagRuleCondition condition)
  {
    BTagRuleList tagRuleList = dictionary.getTagRules();
    // The first rule stored under a name wins, and later implied rules for the same name are
    // ignored. The rule holds a copy of the info.
    if (tagRuleList.get(tagInfo.getName()) == null)
    {
      BTagRule impliedTagRule = new BTagRule();
      impliedTagRule.setCondition(condition);
      impliedTagRule.getTagList().add(tagInfo.getName(), tagInfo.newCopy());
      tagRuleList.add(tagInfo.getName(), impliedTagRule);
    }
  }

  private static void addImpliedRule(BHsTagDictionary dictionary, BRelationInfo relationInfo, BTagRuleCondition condition)
  {
    BTagRuleList tagRuleList = dictionary.getTagRules();
    if (tagRuleList.get(relationInfo.getName()) == null)
    {
      BTagRule impliedTagRule = new BTagRule();
      impliedTagRule.setCondition(condition);
      impliedTagRule.getRelationList().add(relationInfo.getName(), relationInfo.newCopy());
      tagRuleList.add(relationInfo.getName(), impliedTagRule);
    }
  }

  /**
   * Utility method to perform the role of reader.readLine.  This will read
   * character by character until it hits a newline character.  Lines starting
   * with # are skipped; if only such a line is left, an empty string is returned.
   * @param in the InputStream to read from
   * @return the line read, including its trailing newline character if present
   * @throws IOException cascading throwable from reading stream
   */
  private static String readLine(InputStream in)
    throws IOException
  {
    String line = "";
    StringBuffer sb = new StringBuffer();
    while (in.available() > 0)
    {
      char data = (char)in.read();
      sb.append(data);
      if (data == '\n')
      {
        line = sb.toString();
        // sb holds at least the newline here, so charAt(0) cannot fail; a line starting with # is
        // dropped whole and reading goes on with the next line.
        if (line.charAt(0) == '#') //we have a comment line so continue
          sb = new StringBuffer();
        else
          break;    //line should be previously initialized
      }
    }

    // Text after the last newline is returned without one. If sb is empty, line may still hold the
    // last comment line read: a stream of only "# a\n" leaves line as "# a\n", which the check
    // below turns into "".
    line = sb.length() > 0 ? sb.toString() : line;

    if (!line.isEmpty() && line.charAt(0) == '#')
      return "";    //got a comment line, don't return it
    else
      return line;
  }

  /**
   * Take a line and parse it, returning a new instance of BTagGroupInfo
   * @param elems an array of string elems representing the line we are parsing
   * @return BTagGroupInfo the group for the line
   */
  private static BTagGroupInfo addTagInfoForGroup(BHsTagDictionary dictionary, String[] elems)
  {
    if (elems.length < 7)
    {
      LOGGER.warning(() -> "tag group elems are less than 7 elements: " + Arrays.toString(elems));
      return null;
    }

    try
    {
      BTagGroupInfo tagGroup = new BTagGroupInfo();
      //split up the tags of the group, each optionally followed by a default value
      String[] tagKeys = TextUtil.splitAndTrim(elems[INDX_E_TAGS], ' ');

      // parseDefaultValues strips "(value)" from tagKeys in place, so it must run before the
      // lookups below. Example: "temp(72) sensor" gives keys temp and sensor with defaults "72"
      // and "".
      String[] defaultValues = parseDefaultValues(tagKeys);
      BTagInfo addTagInfo;
      //add the tags inside the group
      for (int i = 0; i < tagKeys.length; i++)
      {
        //do a lookup on that tag to get the correct type
        BTagInfo tagInfo = (BTagInfo)dictionary.getTagDefinitions().get(tagKeys[i]);
        // An unknown tag is left out while the other tags of the group are still added.
        if (tagInfo == null)
        {
          LOGGER.log(Level.WARNING, "undefined tag for group: {0}", tagKeys[i]);
          continue;
        }

        // The group holds copies, so a default set here leaves the dictionary definition
        // unchanged.
        addTagInfo = (BTagInfo)tagInfo.newCopy();
        BIDataValue defaultValue = tagInfo.getDefaultValue();

        // Only simple, non-marker tags take a default from the group row. When conversion returns
        // null, the copy keeps the definition's default.
        if (addTagInfo instanceof BSimpleTagInfo && !(defaultValue instanceof BMarker) && !"".equals(defaultValues[i]))
        {
          //if a default value is provided and default value is not a marker, set the value
          //to the value provided by the default value string
          defaultValue = stringToDataValue(defaultValues[i], defaultValue.getType());
          if (defaultValue != null)
            ((BSimpleTagInfo)addTagInfo).setDefaultValue(defaultValue);
        }

        //a tag definition that is always valid is restricted to control points
        BTagRuleCondition validity = addTagInfo.getValidity();
        if (validity instanceof BAlways)
          addTagInfo.setValidity(new BIsTypeCondition(BControlPoint.TYPE));

        //place the tag with its infoValue stored in the value of list entry
        tagGroup.getTagList().add(tagKeys[i], addTagInfo);
      }

      BTagRuleCondition ruleCondition = makeValidityRule(elems[INDX_E_HAS_TAGS], elems[INDX_E_IS_TYPE], elems[INDX_E_HAS_ANCESTOR], elems[INDX_E_FILTER]);
      if (ruleCondition != null)
        tagGroup.setValidity(ruleCondition);

      return tagGroup;
    }
    catch (Exception e)
    {
      // Any exception discards the whole group, not just the failing tag. The caller then warns
      // and adds nothing.
      LOGGER.log(Level.WARNING, "AddTagInfoForGroup: " + e + " for line: " + Arrays.toString(elems), e);
      return null;
    }
  }

  /**
   * Helper method to take a string value and convert it do a dataValue of certain Type.
   * Currently supports String, Integer, Long, Boolean, Float, Double
   *
   * @param fromValue - a String containing the value to be put into a BIDataValue
   * @param toType - the Type of the datavalue to be returned
   * @return Object - the BIDataValue built or null if failure encountered
   */
  private static BIDataValue stringToDataValue(String fromValue, Type toType)
  {
    // Matching goes by Type. Other types, such as BOrd or BAbsTime defaults, log a warning and
    // return null.
    if (toType.is(BString.TYPE))
      return BString.make(fromValue);
    else if (toType.is(BInteger.TYPE))
      return BInteger.make(fromValue);
    else if (toType.is(BLong.TYPE))
      return BLong.make(fromValue);
    else if (toType.is(BDouble.TYPE))
      return BDouble.make(fromValue);
    else if (toType.is(BFloat.TYPE))
      return BFloat.make(fromValue);
    else if (toType.is(BBoolean.TYPE))
      return BBoolean.make(fromValue);

    LOGGER.warning(() -> "stringToDataValue: unsupported type: " + fromValue + " to " + toType);
    return null;
  }

  /**
   * Parses default values from the list of tagkeys.  The value of the tag in parenthesis
   * is the default value.  If the tag has no parenthesis, then the default value is the empty
   * string "".  Tag keys with a default value are stripped of it.
   * @param tagKeys contains the group tags to be parsed for values
   * @return String[] parallel array containing same number of indices as tagKeys containing
   * default values.  There are empty strings for no provided default
   */
  private static String[] parseDefaultValues(String[] tagKeys)
  {
    String[] defValues = new String[tagKeys.length];
    for (int i = 0; i < tagKeys.length; i++)
    {
      String thisTagKey = tagKeys[i];
      int c1 = thisTagKey.indexOf('(');
      int c2 = thisTagKey.indexOf(')');

      if (c1 < 0 && c2 < 0) //then no default values
      {
        defValues[i] = "";
      }
      else if (c1 > 0 && c2 > c1)
      {
        defValues[i] = thisTagKey.substring(c1 + 1, c2);
        tagKeys[i] = thisTagKey.substring(0, c1);
      }
      else
      {
        // Reached when the parentheses are unbalanced, out of order or open the key, as in
        // "(1)temp" or "temp(". The default entry stays null and the key is left as is.
        if (LOGGER.isLoggable(Level.WARNING))
          LOGGER.warning("Invalid tagGroup tag formatting ( tag(value): " + tagKeys[i]);
      }
    }

    return defValues;
  }

  /**
   * Make a tag rule condition for use in tag rules and tag grouping validity.
   * If only one condition is given it is returned as is.  If more are given they are
   * combined with an and; the ancestor and filter conditions are or'ed together
   * when both are present.  If no condition is given, null is returned.
   * @param hasTags - the space-separated list of tags that the point needs to have
   * @param isTypes - the space-separated list of BTypeSpecs that the point must be.
   * @param hasAncestors - the space-separated list of ancestor tags
   * @param filter - a haystack filter expression, presumed valid, e.g., point and site
   * @return the root of the rule tree
   */
  private static BTagRuleCondition makeValidityRule(String hasTags, String isTypes, String
    hasAncestors, String filter)
  {
    //build each available condition and count them
    int condCount = 0;
    BBooleanFilter hasTagsCond = null;
    BHasAncestor ancestorCond = null;
    BBooleanFilter filterCond = null;
    BValue value = null;

    if (hasTags != null && !hasTags.isEmpty())
    {
      // Several tags in the column mean any of them: "ahu vav" becomes "hs:ahu or hs:vav".
      String condFilter = parseConditionString(hasTags, "or");
      if (condFilter != null)
      {
        //be sure the formatting is correct for the condition
        hasTagsCond = new BBooleanFilter(condFilter);
        condCount++;
      }
    }

    if (hasAncestors != null && !hasAncestors.isEmpty())
    {
      String condFilter = parseConditionString(hasAncestors, "or");
      if (condFilter != null)
      {
        //be sure the formatting is correct for the condition
        ancestorCond = new BHasAncestor(condFilter);
        condCount++;
      }
    }

    if (filter != null && !filter.isEmpty())
    {
      filterCond = new BBooleanFilter(filter);
      ++condCount;
    }

    if (isTypes != null && !isTypes.isEmpty())
    {
      String[] types = TextUtil.splitAndTrim(isTypes, ' ');
      if (types != null && types.length > 0)
      {
        //build the collection and then order a selection for check of emptiness
        List<BIsTypeCondition> conditions = new ArrayList<>(types.length);
        for (String type : types)
        {
          BTypeSpec typeSpec = BTypeSpec.make(type);
          if (typeSpec != null)
            conditions.add(new BIsTypeCondition(typeSpec.getResolvedType()));
        }

        //do not increment the condCount if we have no conditions!
        if (!conditions.isEmpty())
        {
          // One type is used directly. Several are or'ed, so any of them matches.
          if (conditions.size() == 1)
            value = conditions.get(0);
          else
          {
            // create an or and add the various conditions
            value = new BOr();
            for (BIsTypeCondition cond : conditions)
              ((BTagRuleCondition)value).add("t?", cond, 1, null);
          }

          ++condCount;
        }

      }
    }

    // condCount counts up to four conditions, one per column, so it never exceeds 4.
    switch (condCount)
    {
      case 0:
        return null;
      case 1:
      {
        //add the only one that exists, in the absence of finding two
        if (hasTagsCond != null)
          return hasTagsCond;
        else if (ancestorCond != null)
          return ancestorCond;
        else if (filterCond != null)
          return filterCond;
        else if (value != null)
          return (BTagRuleCondition)value;

        return null;
      }
      // The result is hasTags and isTypes and the ancestor/filter part, with ancestors and filter
      // or'ed when both are set. Example: hasTags "ahu", ancestors "site" and filter "point" give
      // And(hs:ahu, Or(ancestor hs:site, point)). The "?" suffix on each slot name gets every add
      // a unique name.
      case 2:
      case 3:
      case 4:
      {
        //combine the conditions with an and
        BAnd andCond = new BAnd();
        if (hasTagsCond != null)
          andCond.add("a?", hasTagsCond, 1, null);
        if (value != null)
          andCond.add("a?", value, 1, null);

        BOr orCond = new BOr();
        if (ancestorCond != null && filterCond != null)
        {
          orCond.add("o?", ancestorCond, 1, null);
          orCond.add("o?", filterCond, 1, null);
          andCond.add("a?", orCond, 1, null);
        }
        else
        {
          if (ancestorCond != null)
            andCond.add("a?", ancestorCond, 1, null);

          if (filterCond != null)
            andCond.add("a?", filterCond, 1, null);
        }

        return andCond;
      }
      default:
        return null;
    }
  }

  /**
   * Used by makeValidityRule to join the current list of strings in accordance with
   * a given conditional connector, such as 'and' or 'or'
   * @param list - the space-separated list of tag names to join
   * @param operator - the operator to insert between the terms ex 'and' or 'or'
   * @return the hs-prefixed tag names joined by the operator, or null if the list is empty
   */
  private static String parseConditionString(String list, String operator)
  {
    String[] ancestors = TextUtil.splitAndTrim(list.trim(), ' ');
    if (ancestors.length == 1)
      //a single tag needs no operator
      return HS_NAME_SPACE + ":" + ancestors[0];
    else if (ancestors.length > 1)
    {
      //format the string like: hs:tag1 or hs:tag2 or hs:tagN
      StringBuilder condFilter = new StringBuilder(HS_NAME_SPACE + ":" + ancestors[0]);
      for (int i = 1; i < ancestors.length; i++)
      {
        condFilter.append(' ')
                  .append(operator)
                  .append(' ')
                  .append(HS_NAME_SPACE)
                  .append(':')
                  .append(ancestors[i]);
      }

      return condFilter.toString();
    }

    return null;
  }

  ////////////////////////////////////////////////////////////////
  // Defines
  ////////////////////////////////////////////////////////////////

  private final static HashMap<String, Type> tagTypeMap = new HashMap<>(11);

  private static final Logger LOGGER = Logger.getLogger("tag.haystack");
  private static final Lexicon LEX = Lexicon.make("haystack");

  private static final String HS_NAME_SPACE = "hs";
  private static final int PRECISION_2 = 2;

  // equip tag index indicies
  private static final int INDX_E_NAME = 0;
  /**
   * Also used for merged tags.csv rows, where column 1 is the type column.
   */
  private static final int INDX_E_REMOVE = 1;
  private static final int INDX_E_HAS_TAGS = 2;
  private static final int INDX_E_IS_TYPE = 3;
  private static final int INDX_E_HAS_ANCESTOR = 4;
  private static final int INDX_E_FILTER = 5;
  private static final int INDX_E_TAGS = 6;
  /**
   * Equip rows need columns 0 to 6, so seven elements.
   */
  private static final int INDX_E_MIN = 7;

  // generic naming index when remove parameter is required
  private static final int NAME_AND_REMOVE_MIN_LENGTH = 2;

  // relation tags.csv Index array indicies
  private static final int INDX_T_NAME = 0;
  private static final int INDX_T_TYPE = 1;
  /**
   * Same column as INDX_T_TYPE: in the version row, the version value sits where a tag's type
   * would.
   */
  private static final int INDX_T_VERSION = 1;
  private static final int INDX_T_SMART_TYPE = 2;
  private static final int INDX_T_IMP_HAS_TAGS = 3;
  private static final int INDX_T_IMP_IS_TYPE = 4;
  private static final int INDX_T_IMP_HAS_ANCESTORS = 5;
  private static final int INDX_T_IMP_FILTER = 6;
  private static final int INDX_T_VR_HAS_TAGS = 7;
  private static final int INDX_T_VR_IS_TYPE = 8;
  private static final int INDX_T_VR_HAS_ANCESTORS = 9;
  private static final int INDX_T_VR_FILTER = 10;
  private static final int INDX_T_UNITS = 11;

  // generic naming index for when name and type are a required minimum
  private static final int NAME_AND_TYPE_MIN_LENGTH = 2;

  private static final String VERSION_STR = "version";
  private static final String MERGE_VERSION_STR = "$$version";

  /**
   * Maps lowercase Haystack kinds to the types whose instances serve as tag defaults. Several
   * text-like kinds share BString, and date, time and datetime all use BAbsTime.
   */
  static
  { //map the haystack tag kinds to the BAJA types used for their default values
    tagTypeMap.put("marker", BMarker.TYPE);
    tagTypeMap.put("bool", BBoolean.TYPE);
    tagTypeMap.put("number", BDouble.TYPE);
    tagTypeMap.put("str", BString.TYPE);
    tagTypeMap.put("uri", BString.TYPE);
    tagTypeMap.put("ref", BOrd.TYPE);
    tagTypeMap.put("date", BAbsTime.TYPE);
    tagTypeMap.put("time", BAbsTime.TYPE);
    tagTypeMap.put("datetime", BAbsTime.TYPE);
    tagTypeMap.put("obj", BString.TYPE);
    tagTypeMap.put("coord", BString.TYPE);
  }

}
