/*
 * Reports the value being written to a writable control point as a tag. getTag accepts an entity
 * only when it is both a BIWritablePoint and a BControlPoint. When the point's proxy extension is
 * a BProxyExt, it uses that extension's write value. Otherwise it falls back to the point's output
 * status value. HaystackUtil.makeTagForStatusValue then turns the chosen status value into the tag
 * under this tag's id.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.control.BIWritablePoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.data.BIDataValue;
import javax.baja.driver.point.BProxyExt;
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

@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BIWritablePoint.TYPE)"
)
public class BWriteValTag
  extends BTagInfo
{
////////////////////////////////////////////////////////////////
// Property "validity"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code validity} property.
   * @see #getValidity
   * @see #setValidity
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BIWritablePoint.TYPE), null);

  /**
   * Get the {@code validity} property.
   * @see #validity
   */
  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }

  /**
   * Set the {@code validity} property.
   * @see #validity
   */
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWriteValTag.class);

  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BIWritablePoint && entity instanceof BControlPoint)
    {
      BControlPoint point = (BControlPoint)entity;
      BAbstractProxyExt proxyExt = point.getProxyExt();

      // Only BProxyExt exposes getWriteValue. Points with any other proxy extension report their
      // output value instead.
      BStatusValue value = (proxyExt instanceof BProxyExt) ?
          ((BProxyExt)proxyExt).getWriteValue() :
          point.getOutStatusValue();

      // Building the tag is left to HaystackUtil, so the tag's value type depends on the kind of
      // status value passed in.
      return HaystackUtil.makeTagForStatusValue(getTagId(), value);
    }
    // Entities that are not writable control points get no tag.
    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    // The default is an empty string.
    return BString.DEFAULT;
  }
}
