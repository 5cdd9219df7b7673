/*
 * Returns a string tag holding a control point's toString text, so the tag shows the point's
 * display form. The validity property defaults to a control point type condition, which matches
 * the instanceof check in getTag. Any other entity gets no tag.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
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
 * BCurDisTag is used to generate the 'curDis' tag
 * by calling BTagInfo.getTag()
 *
 */
@NiagaraType
@Deprecated
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BCurDisTag
  extends BTagInfo
{
  /**
   * The default condition accepts the same type that getTag checks. Editing this property does not
   * change that check, so entities outside BControlPoint still get null.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCurDisTag.class);

  /**
   * Generate the Tag from a BOB
   */
  @Override
  public Tag getTag(Entity entity)
  {
    // A null return means no tag. For a point, the whole toString result becomes the tag value,
    // unchanged.
    if (entity instanceof BControlPoint)
      return new Tag(getTagId(), BString.make(((BControlPoint)entity).toString()));
    else
      return null;
  }

  /**
   * Set the default value to BString.
   */
  @Override
  public BIDataValue getDefaultValue() {
    // An empty BString declares that this tag's value is a string, even when no point supplies it.
    return BString.DEFAULT;
  }
}
