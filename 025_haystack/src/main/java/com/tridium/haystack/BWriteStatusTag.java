/*
 * Turns the status of a writable control point's output into one of a fixed set of status strings.
 * getTag accepts an entity only when it is both a BIWritablePoint and a BControlPoint. It reads
 * the BStatus from getOutStatusValue and tests it against ok, disabled, fault, down and null in
 * that order. The first test that passes chooses the string, and any status that passes none is
 * reported as "ok". getDefaultValue returns "unknown", the same string used for a null status.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.control.BIWritablePoint;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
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
public class BWriteStatusTag
    extends BTagInfo
{
  public static final Property validity = newProperty(0, new BIsTypeCondition(BIWritablePoint.TYPE), null);

  @Override
  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }

  @Override
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWriteStatusTag.class);
  
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BIWritablePoint && entity instanceof BControlPoint)
    {
      BControlPoint point = (BControlPoint)entity;
      // The output status value is used, so the tag follows the point's current out value.
      BStatus status = point.getOutStatusValue().getStatus();

      // Checks run in a fixed order and the first true one wins. A status that is both disabled
      // and in fault is reported as "disabled", never "fault".
      if (status.isOk())
      {
        return new Tag(getTagId(), OK);
      }

      if (status.isDisabled())
      {
        return new Tag(getTagId(), DISABLED);
      }

      if (status.isFault())
      {
        return new Tag(getTagId(), FAULT);
      }

      if (status.isDown())
      {
        return new Tag(getTagId(), DOWN);
      }

      if (status.isNull())
      {
        // A null status is reported as "unknown", not "ok".
        return new Tag(getTagId(), UNKNOWN);
      }

      // Any other status is reported as ok.
      return new Tag(getTagId(), OK);
    }

    // Entities that are not writable control points get no tag.
    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    // The default shares the null-status string "unknown".
    return UNKNOWN;
  }


///////////////////////////////////////////////////////////////////////////
// Write Status Tag Value Options
///////////////////////////////////////////////////////////////////////////

  private static final BString UNBOUND  = BString.make("unbound");
  private static final BString OK       = BString.make("ok");
  private static final BString DISABLED = BString.make("disabled");
  private static final BString FAULT    = BString.make("fault");
  private static final BString DOWN     = BString.make("down");
  private static final BString UNKNOWN  = BString.make("unknown");
}
