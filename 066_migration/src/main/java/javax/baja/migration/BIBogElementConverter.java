package javax.baja.migration;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.io.ValueDocDecoder;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInterface;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;
import javax.baja.xml.XElem;

/**
 * Used this interface to extend the BOG conversion logic.
 *
 */
@NiagaraType
public interface BIBogElementConverter extends BInterface
{
  /**
   * Get any types that need to be converted. 
   * 
   * @return a list of type specs that need conversion.  Null or empty for none.
   */
  default List<String> getConvertTypes()
  {
    // An empty list means the converter claims no types.
    return Collections.emptyList();
  }
  
  /**
   * Convert an Element
   * 
   * @param x the element to convert
   * @param typeSpecName the name of the type being converted.
   * @return the new element, if it is no longer needed return null.
   */
  default XElem convertXElem(XElem x, String typeSpecName)
    throws Exception
  {
    // The two-argument form assumes the element was written by version 3.8, so converters that
    // override only the versioned form still take part.
    return convertXElem(x, typeSpecName, VERSION_3_8);
  }

  /**
   * Convert an Element that was written by the given source version.
   */
  default XElem convertXElem(XElem x, String typeSpecName, Version sourceVersion)
    throws Exception
  {
    // by default do nothing.
    return x;
  }
  
  /**
   * Convert the complex.
   * 
   * @param root the root of the component (to resolve ords on)
   * @param resolver resolve type specs in case the target Type changed.
   * @param toConvert the component to be converted.
   */
  default void convertComplex(BComponent root, ValueDocDecoder.ITypeResolver resolver, BComplex toConvert, Version sourceVersion)
    throws Exception
  {
    return;
  }

  /**
   * Create a BValue to use for decoding
   * @param moduleName - module to get the TYPE_SPEC from
   * @param typeName - type of the object to decode in the moduleName
   * @return the bvalue to decode or null.
   */
  default BValue newInstance(String moduleName, String typeName)
  {
    return null;
  }

  /**
   * Return true if an ord should use the default ord resolution logic.
   * 
   * @param obj the complex being decoded.
   * @param prop the property that contains the ord.
   * @return true if an ord should use the default ord resolution logic, false otherwise.
   */
  default boolean resolvableOrd(BComplex obj, Property prop)
  {
    return true;
  }
  
  /**
   * Return the new base ord or BOrd.NULL to skip the ord.
   * 
   * @param obj the complex being decoded.
   * @param prop the property
   * @return ord or null to skip.
   */
  default BOrd getOrdBase(BComplex obj, Property prop)
  {
    // The default is BOrd.NULL, the value documented above as skipping the ord.
    return BOrd.NULL;
  }
  
  /**
   * @return the fixed ord or null if cannot be fixed.
   */
  default BOrd fixOrd(BOrd originalOrd)
  {
    return null;
  }
  
  /**
   * Override to change a type spec name
   * @param typeSpecName current type spec name
   * @return the new type spec or the old name.. null is not allowed.
   */
  default String newTypeSpec(String typeSpecName)
  {
    // Returning the name unchanged is the no-op default; null must never be returned.
    return typeSpecName;
  }

  /**
   * @return the package conversions
   */
  default List<String> getPackageConversions()
  {
    // Unlike getConvertTypes, the default here is null rather than an empty list, so callers must
    // check for null.
    return null;
  }
  
  /**
   * Create a typeRemoved element.
   */
  static XElem typeRemoved(String typeName)
  {
    // Produces a typeRemoved element carrying the type name in its t attribute.
    return new XElem(TYPE_REMOVED).addAttr(TYPE_ATTR, typeName);
  }
  
  /**
   * Same shape as typeRemoved, with the module name in the m attribute.
   */
  static XElem moduleRemoved(String moduleName)
  {
    return new XElem(MODULE_REMOVED).addAttr(MODULE_ATTR, moduleName);
  }
  
  static final Type TYPE = Sys.loadType(BIBogElementConverter.class);
  
  static final Logger log = Logger.getLogger("migration");
  
  /** The removed element stuff */
  public static final String TYPE_REMOVED = "typeRemoved";
  public static final String MODULE_REMOVED = "moduleRemoved";
  public static final String TYPE_ATTR = "t";
  public static final String MODULE_ATTR = "m";
  

  /**
   * This is the source version assumed when convertXElem is called without one.
   */
  public static final Version VERSION_3_8 = new Version("3.8");
}
