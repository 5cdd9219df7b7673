/*
 * Maps the status of a control point's out value to one of the lowercase strings ok, disabled,
 * fault, down, unknown or stale, and returns it as a tag. The checks run in a fixed priority
 * order, so a status with several flags set gets the first match. A status that is not ok but
 * matches none of the tested flags is still reported as ok. Non-point entities get null.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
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

/**
 * BCurStatusTag is used to generate the 'curStatus' tag
 * by calling BTagInfo.getTag()
 *
 */
@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BCurStatusTag
  extends BTagInfo
{
  /**
   * The default condition accepts exactly the entity type that getTag handles.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCurStatusTag.class);

  /**
   * Generate the Tag from a BOB
   */
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BControlPoint)
    {
      final BControlPoint point = (BControlPoint) entity;
      // Only the out slot's status is read, so the status of the point's inputs is never
      // considered.
      final BStatus status = point.getOutStatusValue().getStatus();
      // isOk is tested first. When it is false, the first flag that matches in this order wins;
      // for example, a status that is both disabled and in fault yields "disabled", and stale is
      // tested last.
      if (status.isOk()) { return new Tag(getTagId(), OK); }
      else if (status.isDisabled()) { return new Tag(getTagId(), DISABLED); }
      else if (status.isFault()) { return new Tag(getTagId(), FAULT); }
      else if (status.isDown()) { return new Tag(getTagId(), DOWN); }
      else if (status.isNull()) { return new Tag(getTagId(), UNKNOWN); }
      else if (status.isStale()) { return new Tag(getTagId(), STALE); }

      // This line is reached when isOk is false yet none of the five checked flags is set. Such a
      // status is reported as "ok", not "unknown".
      return new Tag(getTagId(), OK);
    }
    else
      return null;
  }

  @Override
  public BIDataValue getDefaultValue() {
    // The default is the same "unknown" string that getTag gives a null status.
    return UNKNOWN;
  }

  /**
   * Each value is a single shared constant, reused across all calls to getTag and getDefaultValue.
   */
  private static final BString OK = BString.make("ok");
  private static final BString DISABLED = BString.make("disabled");
  private static final BString FAULT = BString.make("fault");
  private static final BString DOWN = BString.make("down");
  private static final BString UNKNOWN = BString.make("unknown");
  private static final BString STALE = BString.make("stale");
}
