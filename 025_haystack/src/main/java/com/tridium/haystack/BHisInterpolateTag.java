/*
 * Reports how a control point's history is collected: the tag value is "linear" for an interval
 * history extension and "cov" for a change-of-value one. Only the first property whose value is a
 * BHistoryExt is checked. Points with no history extension, history extensions of any other type,
 * and non-point entities all yield null.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.history.ext.BCovHistoryExt;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.history.ext.BIntervalHistoryExt;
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
 * BHisInterpolateTag is used to generate the 'hisInterpolate' tag
 * by calling BTagInfo.getTag()
 *
 */
@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BHisInterpolateTag
  extends BTagInfo
{
  /**
   * The default condition accepts exactly the entity type that getTag handles.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHisInterpolateTag.class);

  /**
   * Generate the Tag from a BOB
   */
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BControlPoint)
    {
      // The cursor stops at the first BHistoryExt in slot order, so any later history extensions
      // on the point are ignored.
      SlotCursor<Property> c = ((BControlPoint) entity).getProperties();
      if (c.next(BHistoryExt.class))
      {
        BHistoryExt ext = (BHistoryExt)c.get();
        // The interval type is tested before the COV type. An extension that is neither gets no
        // tag rather than a guessed value.
        if (ext instanceof BIntervalHistoryExt)
          return new Tag(getTagId(), LINEAR);
        else if (ext instanceof BCovHistoryExt)
          return new Tag(getTagId(), COV);
        else  // other history ext types get no tag
          return null;
      }
    }

    // Reached by non-points and by points that have no history extension.
    return null;
  }

  @Override
  public BIDataValue getDefaultValue() {
    // "cov" is the default, even though getTag returns nothing at all for points without a history
    // extension.
    return COV;
  }

  private static final BString COV = BString.make("cov");
  private static final BString LINEAR = BString.make("linear");
}
