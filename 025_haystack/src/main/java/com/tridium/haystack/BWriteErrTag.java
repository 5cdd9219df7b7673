/*
 * Reports the fault cause of a writable control point's driver proxy as a string tag. getTag
 * accepts an entity only when it is both a BIWritablePoint and a BControlPoint. It reads the fault
 * cause from the point's proxy extension when that extension is a BProxyExt. A trimmed, non-blank
 * cause becomes the tag value. Otherwise the tag carries BString.DEFAULT.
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
public class BWriteErrTag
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
  public static final Type TYPE = Sys.loadType(BWriteErrTag.class);
  
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BIWritablePoint && entity instanceof BControlPoint)
    {
      BControlPoint point = (BControlPoint)entity;
      BAbstractProxyExt proxyExt = point.getProxyExt();
      // Only BProxyExt exposes getFaultCause, so other proxy extension types fall through to the
      // default value.
      if (proxyExt instanceof BProxyExt)
      {
        String faultCause = ((BProxyExt)proxyExt).getFaultCause();
        if (faultCause != null)
        {
          // Trimming first makes a cause that holds only whitespace count as empty, so "  " yields
          // the default value instead of a blank string.
          faultCause = faultCause.trim();
          if (faultCause.isEmpty() == false)
          {
            return new Tag(getTagId(), BString.make(faultCause));
          }
        }
      }
      // Any writable control point still gets a tag here, even with no usable fault cause.
      return new Tag(getTagId(), BString.DEFAULT);
    }
    // Entities that are not writable control points get no tag.
    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    return BString.DEFAULT;
  }
}
