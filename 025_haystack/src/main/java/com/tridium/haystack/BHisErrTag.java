/*
 * Returns a string tag holding the fault cause of a control point's history extension. Only the
 * first property whose value is a BHistoryExt is examined. A point with such an extension gets the
 * trimmed cause, or an empty string when the cause is null or blank. Points without a history
 * extension, and non-point entities, get no tag.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;

/**
 * BHisErrTag is used to generate the 'hisErr' tag
 * by calling BTagInfo.getTag()
 *
 */
@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BHisErrTag
  extends BTagInfo
{
  /**
   * The default condition accepts exactly the entity type that getTag handles.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHisErrTag.class);

  /**
   * Generate the Tag from a BOB
   */
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BControlPoint)
    {
      // next(Class) advances the cursor to the first property whose value is a BHistoryExt. If a
      // point has two history extensions, only the one earlier in slot order is read.
      SlotCursor<Property> c = ((BControlPoint) entity).getProperties();
      if (c.next(BHistoryExt.class))
      {
        BHistoryExt ext = (BHistoryExt)c.get();

        String faultCause = ext.getFaultCause();
        if (faultCause != null)
        {
          // Trimming makes a whitespace-only cause count as no error, and strips the spaces around
          // a real cause.
          faultCause = faultCause.trim();
          if (!faultCause.isEmpty())
          {
            return new Tag(getTagId(), BString.make(faultCause));
          }
        }

        // A point that has history but no error keeps the tag, valued as an empty string.
        return new Tag(getTagId(), BString.DEFAULT); // empty string if no error
      }
      else return null; // we found a BControlPoint, but it does not have a HistoryExt, so we cannot determine the faultCause
    }

    // Reached only by entities that are not control points.
    return null;
  }

  @Override
  public BIDataValue getDefaultValue() {
    // The empty string matches the value getTag gives a history extension with no fault cause.
    return BString.DEFAULT;
  }
}
