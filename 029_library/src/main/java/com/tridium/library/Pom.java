/*
 * Builds, reads and writes a Maven POM held as an XML tree in pomXml. A new POM comes from
 * createEmpty, then initPom adds the coordinates, then the add* methods append dependencies and
 * typed properties, then pomArtifact writes it to a temp file wrapped as a "pom" sub-artifact for
 * deletePomTempFile to remove later. A stored POM comes from loadFromPomFile, which parses the
 * file and fills coordinates and metadataList. The get*Property methods read only metadataList, so
 * they find values only on a loaded POM. Each property element carries a type attribute (string,
 * list or map), and list and map values are stored as JSON array text.
 */
package com.tridium.library;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONException;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.xml.XElem;
import javax.baja.xml.XNs;
import javax.baja.xml.XParser;

import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.util.artifact.SubArtifact;

/**
 * Represents a Maven POM file.
 */
public class Pom
{
  /**
   * Instances come from createEmpty or loadFromPomFile, which set pomXml; every other method reads
   * pomXml and needs it set.
   */
  protected Pom() {}

  protected Pom addDependency(String groupId, String artifactId, String version)
  {
    // The dependencies element is created on the first call and reused after that, so all
    // dependencies end up under one element in call order.
    if (pomXml.elem("dependencies") == null)
      pomXml.addContent(new XElem("dependencies"));

    XElem dependency = new XElem("dependency");
    XElem group = new XElem("groupId").addText(groupId);
    XElem artifact = new XElem("artifactId").addText(artifactId);
    XElem vers = new XElem("version").addText(version);
    dependency.addContent(group).addContent(artifact).addContent(vers);
    pomXml.elem("dependencies").addContent(dependency);

    return this;
  }

  /**
   * Same as the three-argument form, but adds a type element after version.
   */
  protected Pom addDependency(String groupId, String artifactId, String type, String version)
  {
    if (pomXml.elem("dependencies") == null)
      pomXml.addContent(new XElem("dependencies"));

    XElem dependency = new XElem("dependency");
    XElem group = new XElem("groupId").addText(groupId);
    XElem artifact = new XElem("artifactId").addText(artifactId);
    XElem vers = new XElem("version").addText(version);
    XElem typ = new XElem("type").addText(type);
    dependency.addContent(group).addContent(artifact).addContent(vers).addContent(typ);
    pomXml.elem("dependencies").addContent(dependency);

    return this;
  }

  protected Pom replaceStringProperties(Map<String, String> properties)
  {
    return addStringProperties(properties, true);
  }
  
  protected Pom addStringProperties(Map<String, String> properties)
  {
    return addStringProperties(properties, false);
  }
  
  /**
   * With replace true, the old properties element is dropped and a fresh one added, so only the
   * given entries remain. With false, entries are appended, so a key already present gets a second
   * element of the same name.
   */
  private Pom addStringProperties(Map<String, String> properties, boolean replace)
  {
    if (pomXml.elem("properties") == null) {
      pomXml.addContent(new XElem("properties"));
    }
    else if(replace) {
      pomXml.removeContent(pomXml.elem("properties"));
      pomXml.addContent(new XElem("properties"));
    }
    
    properties.forEach((key, value) -> {
      // The map key becomes the element name and the value its text, e.g. ("vendor", "Acme")
      // becomes a vendor element of type string with text Acme.
      XElem property = new XElem(key).addAttr("type", "string").addText(value);
      pomXml.elem("properties").addContent(property);
    });
    
    return this;
  }

  protected Pom addListProperties(Map<String, List<String>> properties)
  {
    if (pomXml.elem("properties") == null)
      pomXml.addContent(new XElem("properties"));

    properties.forEach((key, value) -> {
      try
      {
        // A list ["a","b"] is stored as the text ["a","b"], which getListProperty parses back
        // after a load.
        JSONArray jsonArray = new JSONArray(value);
        XElem property = (new XElem(key)).addAttr("type", "list").addText(jsonArray.toString());
        this.pomXml.elem("properties").addContent(property);
      }
      catch (JSONException e)
      {
        // A failed key is only logged, with the whole map as context; the other keys are still
        // added.
        BLibraryService.logger.warning(BLibraryService.lex.getText("LibraryService.jsonFailedForProperty", new Object[] { properties.toString() }));
      }

    });

    return this;
  }

  protected Pom addMapProperties(Map<String, List<Map<String, String>>> properties)
  {
    if (pomXml.elem("properties") == null)
    {
      pomXml.addContent(new XElem("properties"));
    }

    properties.forEach((key, value) -> {
      try
      {
        // Each map in the list becomes a JSON object, e.g. [{"k":"v"}], which getMapProperty turns
        // back into HashMaps.
        JSONArray jsonArray = new JSONArray(value);
        XElem property = (new XElem(key)).addAttr("type", "map").addText(jsonArray.toString());
        this.pomXml.elem("properties").addContent(property);
      }
      catch (JSONException e)
      {
        BLibraryService.logger.warning(BLibraryService.lex.getText("LibraryService.jsonFailedForProperty", new Object[] { properties.toString() }));
      }

    });

    return this;
  }

  protected BArtifactMetadataType getPropertyType(String property)
  {
    BArtifactMetadata meta = getProperty(property);

    return meta.getMetaType();
  }

  protected BArtifactMetadata getProperty(String property)
  {
    // metadataList is null on a POM made by createEmpty and empty when the loaded file had no
    // properties; both give EMPTY.
    if (metadataList == null||metadataList.size() == 0)
    {
      BLibraryService.logger.fine(BLibraryService.lex.getText("LibraryService.metadataNotResolved"));
      return BArtifactMetadata.EMPTY;
    }

    for (BArtifactMetadata meta : metadataList)
    {
      // Names are compared exactly and the first match wins, so of two elements with the same name
      // only the earlier one is returned.
      if (meta.getMetaName().contentEquals(property))
        return meta;
    }

    return BArtifactMetadata.EMPTY;
  }

  protected String getStringProperty(String property)
  {
    BArtifactMetadata meta = getProperty(property);

    if (meta == null)
    {
      BLibraryService.logger.fine(BLibraryService.lex.getText("LibraryService.metadataNotFound", new Object[] { property }));
      return "";
    }
    if (meta.getMetaType() != BArtifactMetadataType.string)
    {
      BLibraryService.logger.fine(BLibraryService.lex.getText("LibraryService.metadataStringNotFound", new Object[] { property }));
      return "";
    }

    return meta.getMetaValue();
  }

  protected List<String> getListProperty(String property)
  {
    List<String> emptyList = new ArrayList();
    BArtifactMetadata meta = getProperty(property);

    if (meta == null)
    {
      BLibraryService.logger.fine(BLibraryService.lex.getText("LibraryService.metadataNotFound", new Object[] { property }));
      return emptyList;
    }
    if (meta.getMetaType() != BArtifactMetadataType.list)
    {
      BLibraryService.logger.fine(BLibraryService.lex.getText("LibraryService.metadataListNotFound", new Object[] { property }));
      return emptyList;
    }

    // The stored JSON text is parsed again on each call, and the list returned cannot be modified.
    return JSONUtil.toUnmodifiableList(new JSONArray(meta.getMetaValue()));
  }

  protected List<Map<String, String>> getMapProperty(String property)
  {
    List<Map<String, String>> listMap = new ArrayList();
    BArtifactMetadata meta = getProperty(property);

    if (meta == null)
    {
      BLibraryService.logger.fine(BLibraryService.lex.getText("LibraryService.metadataNotFound", new Object[] { property }));
      return listMap;
    }
    if (meta.getMetaType() != BArtifactMetadataType.map)
    {
      BLibraryService.logger.fine(BLibraryService.lex.getText("LibraryService.metadataMapNotFound", new Object[] { property }));
      return listMap;
    }

    // Each element is expected to be a JSON object, as addMapProperties writes them.
    List<JSONObject> valueListMap = JSONUtil.toUnmodifiableList(new JSONArray(meta.getMetaValue()));

    for (JSONObject valueMap : valueListMap)
    {
      // Every key of the object is copied into a new HashMap as a string, so the order of the
      // original keys is not kept.
      Iterator<?> it = valueMap.keys();
      Map<String, String> map = new HashMap();
      while (it.hasNext())
      {
        String key = it.next().toString();
        String value = valueMap.getString(key);
        
        map.put(key, value);
      }

      listMap.add(map);
    }

    return listMap;
  }

  protected static Pom loadFromPomFile(BIFile pomFile)
  {
    Pom pom = new Pom();

    // The extension is checked before any read, so a file not ending in .pom gives null without
    // being opened.
    if (!("pom".equals(pomFile.getExtension())))
    {
      BLibraryService.logger.warning(BLibraryService.lex.getText("LibraryService.pomNotResolved", new Object[] { pomFile.getFileName() }));
      return null;
    }

    try
    {
      pom.pomXml = XParser.make(pomFile.getInputStream()).parse(true);
    }
    catch (Exception e)
    {
      BLibraryService.logger.warning(BLibraryService.lex.getText("LibraryService.pomNotResolved", new Object[] { pomFile.getFileName() }));
      return null;
    }

    // groupId, artifactId and version are read as required elements; packaging is optional and
    // becomes "" when absent.
    pom.coordinates = BLibraryCoordinates.make(pom.pomXml.elem("groupId").text().string(), 
                                               pom.pomXml.elem("artifactId").text().string(), 
                                               pom.pomXml.elem("packaging") == null ? "" : pom.pomXml.elem("packaging").text().string(), 
                                               pom.pomXml.elem("version").text().string());

    // Set to an empty list even when there are no properties, so the getters tell apart a loaded
    // POM from one made by createEmpty.
    pom.metadataList = new ArrayList();

    if (pom.pomXml.elem("properties") == null)
      return pom;

    XElem[] props = pom.pomXml.elem("properties").elems();

    for (XElem p : props)
    {
      BArtifactMetadataType metaType = BArtifactMetadataType.DEFAULT;
      // A missing type attribute defaults to "string", and so does any unknown value, e.g. an
      // element typed "list" becomes list metadata, while one typed "set" becomes string.
      switch (p.get("type", "string"))
      {
      case "string":
        metaType = BArtifactMetadataType.string;
        break;
      case "list":
        metaType = BArtifactMetadataType.list;
        break;
      case "map":
        metaType = BArtifactMetadataType.map;
        break;
      default:
        metaType = BArtifactMetadataType.string;
      }

      // The raw element text is kept, so list and map values stay as JSON text until a getter
      // parses them.
      pom.metadataList.add(new BArtifactMetadata(p.name(), p.text().string(), metaType));
    }

    return pom;
  }

  protected void regeneratePomFile(BIFile pomFile)
  {
    try
    {
      // The old file is deleted first, then the tree is written to the local file at the same
      // path; any failure is logged and not thrown.
      pomFile.delete();
      File newPomFile = BFileSystem.INSTANCE.pathToLocalFile(pomFile.getFilePath());
      pomXml.write(newPomFile);
    }
    catch (Exception e)
    {
      BLibraryService.logger.warning("Unable to create POM file " + pomFile);
      e.printStackTrace();
    }
  }

  protected static Pom createEmpty()
  {
    Pom p = new Pom();
    p.pomXml = new XElem("project");
    // The default namespace and xsi:schemaLocation make the root a standard POM 4.0.0 project
    // element.
    p.pomXml.defineDefaultNs("http://maven.apache.org/POM/4.0.0");
    XNs pomNs = p.pomXml.defineNs("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    p.pomXml.addAttr(pomNs,
                     "schemaLocation",
                     "http://maven.apache.org/POM/4.0.0 http://maven.apache.org/xsd/maven-4.0.0.xsd");
    p.pomXml.addContent(new XElem("modelVersion").addText("4.0.0"));
    return p;
  }

  protected Pom initPom(Artifact artifact)
  {
    pomXml.addContent(new XElem("groupId").addText(artifact.getGroupId()));
    pomXml.addContent(new XElem("artifactId").addText(artifact.getArtifactId()));
    pomXml.addContent(new XElem("version").addText(artifact.getVersion()));
    // Packaging is taken from the artifact's extension, e.g. an artifact with extension jar gets
    // packaging jar.
    pomXml.addContent(new XElem("packaging").addText(artifact.getExtension()));
    // Kept for pomArtifact, which builds its sub-artifact from it, so initPom must run before
    // pomArtifact.
    pomArtifact = artifact;
    return this;
  }

  protected Artifact pomArtifact()
  {
    try
    {
      // Each call writes a new temp file; callers remove it through deletePomTempFile.
      File pomFile = File.createTempFile("pom", ".xml");
      pomXml.write(pomFile);
      // The sub-artifact shares the main artifact's coordinates, with an empty classifier and
      // extension "pom", and points at the temp file.
      SubArtifact pom = new SubArtifact(pomArtifact, "", "pom", pomFile);
      return pom;
    }
    catch (Exception e)
    {
      BLibraryService.logger.warning("Unable to create POM file for " + pomArtifact.getArtifactId());
      e.printStackTrace();
    }

    // Reached only when writing failed; callers get null instead of an exception.
    return null;
  }

  protected static void deletePomTempFile(Artifact pomArtifact)
  {
    File tempPomFile = pomArtifact.getFile();
    if (tempPomFile.exists())
      tempPomFile.delete();
  }

  /**
   * Set by initPom, while coordinates and metadataList are set only by loadFromPomFile.
   */
  protected Artifact pomArtifact;
  protected XElem pomXml;
  protected BLibraryCoordinates coordinates;
  protected ArrayList<BArtifactMetadata> metadataList;
}
