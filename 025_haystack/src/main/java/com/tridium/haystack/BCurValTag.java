/*
 * Returns a tag whose value is a control point's current out value. It hands the out status value
 * and this rule's tag id to HaystackUtil.makeTagForStatusValue, which decides the tag's form.
 * Non-point entities get null.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;

/**
 * BCurValTag is used to generate the 'curVal' tag
 * by calling BTagInfo.getTag()
 *
 */
@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BCurValTag
  extends BTagInfo
{
  /**
   * The default condition accepts exactly the entity type that getTag handles.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCurValTag.class);

  /**
   * Generate the Tag from a BOB
   */
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BControlPoint)
    {
      // The out status value carries both the value and its status. How these become the tag value
      // is decided entirely inside HaystackUtil, so changes to the conversion belong there.
      BStatusValue statusValue = ((BControlPoint)entity).getOutStatusValue();
      // The result is returned as is, so whatever the helper returns for a given status value is
      // what callers receive.
      return HaystackUtil.makeTagForStatusValue(getTagId(), statusValue);
    }
    else
      return null;
  }

  @Override
  public BIDataValue getDefaultValue() {
    // The default is an empty BString for every point type, regardless of what the helper produces
    // for a given point.
    return BString.DEFAULT;
  }
}
