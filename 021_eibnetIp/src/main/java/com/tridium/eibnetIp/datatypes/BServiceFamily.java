package com.tridium.eibnetIp.datatypes;

import com.tridium.eibnetIp.EibnetConst;

import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BServiceFamily describes a KNX Device support for a service family
 * 
 *
 */
/*
 KNX Device Support for a service family
 */
public class BServiceFamily extends BStruct implements EibnetConst
{
  /**
   * Must stay above the support property. Java initializes statics in textual order, and the
   * support facets call lex.getText during class load, when a later lex would still be null.
   */
  private static Lexicon lex = Lexicon.make("eibnetIp");

  /*-
  BServiceFamily.support
  property:boolean default:false false:not_supported
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the support property. */
  public static final Property support = newProperty(1, false,
      BFacets.makeBoolean(lex.getText("serviceFamiliesDib.supported"),
          lex.getText("serviceFamiliesDib.notSupported")));

  /**
   * Get the <code>support</code> property.
   * @see #support
   */
  public boolean getSupport() { return getBoolean(support); }

  /**
   * Set the <code>support</code> property.
   * @see #support
   */
  public void setSupport(boolean v) { setBoolean(support, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  /*-
   BServiceFamily.version
   property:int default:1
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the version property. */
  public static final Property version = newProperty(1, 1, null);
  
  /**
   * Get the <code>version</code> property.
   * @see #version
   */
  public int getVersion() { return getInt(version); }
  
  /**
   * Set the <code>version</code> property.
   * @see #version
   */
  public void setVersion(int v) { setInt(version, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BServiceFamily.class);
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

  

}
