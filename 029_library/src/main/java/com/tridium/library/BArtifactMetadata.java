package com.tridium.library;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Metadata entry consisting of a String name, a String value and a type.
 * List and map values are stored as JSON array text in the value.
 */
@NiagaraType
public class BArtifactMetadata extends BStruct
{
  /**
   * The name of the metadata.
   */
  public String getMetaName() { return metaName; }  

  private String metaName;

  /**
   * The value of the metadata (if metaType=ArtifactMetadataType.string).
   */
  public String getMetaValue() { return metaValue; }  

  private String metaValue;

  /**
   * The type of the metadata.
   */
  public BArtifactMetadataType getMetaType() { return metaType; }  

  private BArtifactMetadataType metaType;

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BArtifactMetadata.class);

  //endregion Type

  public BArtifactMetadata()
  {
    this.metaName = "";
    this.metaValue = "";
    this.metaType = BArtifactMetadataType.DEFAULT;
  }

  /**
   * The type defaults to string here, so getMetaValueList and getMetaValueMapList both return
   * empty lists for entries built this way.
   */
  public BArtifactMetadata(String name, String value)
  {
    this.metaName = name;
    this.metaValue = value;
    this.metaType = BArtifactMetadataType.DEFAULT;
  }

  public BArtifactMetadata(String name, String value, BArtifactMetadataType type)
  {
    this.metaName = name;
    this.metaValue = value;
    this.metaType = type;
  }

  /**
   * Parse the value as a JSON array of strings; empty if the type is not list.
   */
  public List<String> getMetaValueList() {
    if (metaType != BArtifactMetadataType.list) {
      // On a type mismatch this returns a new, modifiable list, but on a match the list is
      // unmodifiable. Callers must not add to the result.
      return new ArrayList<>();
    }
    // The value must be JSON array text whenever the type is list, because the JSONArray
    // constructor parses it directly and nothing here catches a parse failure.
    JSONArray jsonArray = new JSONArray(metaValue);
    return JSONUtil.toUnmodifiableList(jsonArray);
  }

  /**
   * Parse the value as a JSON array of objects; empty if the type is not map.
   */
  public List<JSONObject> getMetaValueMapList() {
    if (metaType != BArtifactMetadataType.map) {
      // As with getMetaValueList, the empty result on a type mismatch is modifiable, while the
      // parsed result is not.
      return new ArrayList<>();
    }
    // The value must be JSON array text whenever the type is map. Each element ends up in the
    // returned List<JSONObject>.
    JSONArray jsonArray = new JSONArray(metaValue);
    return JSONUtil.toUnmodifiableList(jsonArray);
  }

  /**
   * This one shared instance is built by the no-arg constructor: name "", value "" and type
   * string.
   */
  public static BArtifactMetadata EMPTY = new BArtifactMetadata();


}
