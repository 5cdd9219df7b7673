/*
 * Gives each control point a Haystack kind string chosen from its type: boolean points get Bool,
 * numeric points get Number, and any other control point gets Str. The three strings are shared
 * constants on the Haystack dictionary class, and the validity condition defaults to a check for
 * the control point type.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;

/**
 * The kind tag maps the BControlPoint type to <code><em>Bool</em></code>,
 * <code><em>Number</em></code> or <code><em>Str</em></code>.
 */

@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BKindTag
  extends BTagInfo
{
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BControlPoint)
    {
      Type type = ((BControlPoint) entity).getType();

      // Type.is also matches subtypes, so a subclass of a boolean or numeric point gets Bool or
      // Number; a point that is neither falls through to Str.
      if (type.is(BBooleanPoint.TYPE))
      {
        return new Tag(getTagId(), BHsTagDictionary.HS_KIND_BOOL );
      }
      else if (type.is(BNumericPoint.TYPE))
      {
        return new Tag(getTagId(), BHsTagDictionary.HS_KIND_NUMBER);
      }
      else { return new Tag(getTagId(), BHsTagDictionary.HS_KIND_STR); }
    }

    // Entities that are not control points get no kind tag at all, not a default one.
    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    // The default is a plain string default rather than any of the three kind constants.
    return BString.DEFAULT;
  }

  // Properties
  @Override
  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  /**
   * Slot for the {@code validity} property.
   * @see #getValidity
   * @see #setValidity
   */
  @SuppressWarnings("unused")
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);
  @Override
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKindTag.class);
}
