/*
 * Defines a frozen enum of three artifact metadata kinds (string, list and map) with ordinals 1 to
 * 3, and string as the default. The three static constants are the only instances, and both make
 * methods look them up through the range of the string constant. BArtifactMetadata compares its
 * type against these constants by identity to decide whether its value is parsed as a JSON array.
 */
package com.tridium.library;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Artifact metadata types
 */
@NiagaraType
@NiagaraEnum (
    range = {
        @Range(ordinal = BArtifactMetadataType.STRING, value = "string"),
        @Range(ordinal = BArtifactMetadataType.LIST, value = "list"),
        @Range(ordinal = BArtifactMetadataType.MAP, value = "map"),
    },
    defaultValue = "string"
)
public final class BArtifactMetadataType
    extends BFrozenEnum
{

  /*-
  class BArtifactMetadataType
  {
     enum
     {
       string
       list
       map
     }
     default{string}
  }
  -*/

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final int STRING = 1;
  public static final int LIST = 2;
  public static final int MAP = 3;


////////////////////////////////////////////////////////////////
// Ranges
////////////////////////////////////////////////////////////////

  public static final BArtifactMetadataType string = new BArtifactMetadataType(STRING);
  public static final BArtifactMetadataType list = new BArtifactMetadataType(LIST);
  public static final BArtifactMetadataType map = new BArtifactMetadataType(MAP);
  
  /**
   * Factory method with ordinal.
   */
  public static BArtifactMetadataType make(int ordinal)
  {
    // Any constant shares the same range, so string serves as the lookup anchor for all three
    // ordinals.
    return (BArtifactMetadataType)string.getRange().get(ordinal, false);
  }

  /**
   * Factory method with tag.
   */
  public static BArtifactMetadataType make(String tag)
  {
    // The tag matches the range values: "string", "list" or "map".
    return (BArtifactMetadataType)string.getRange().get(tag);
  }
  
  // Private, so the three constants stay the only instances, which makes identity comparison with
  // != valid.
  private BArtifactMetadataType(int ordinal)
  {
    super(ordinal);
  }  
 
  //region Type
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BArtifactMetadataType.class);
  
  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  public static final BArtifactMetadataType DEFAULT = string;

}
