/*
 * Derives a history status string for a control point from its first history extension. When the
 * extension's status is not ok, disabled, fault and down are checked in that order, and the first
 * match is returned. Otherwise the result depends on the extension's last record: "pending" when
 * there is none or it is null, and "ok" when there is one. Points without a history extension, and
 * non-point entities, get null.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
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
 * BHisStatusTag is used to generate the 'hisStatus' tag
 * by calling BTagInfo.getTag()
 *
 */
@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BHisStatusTag
  extends BTagInfo
{
  /**
   * The default condition accepts exactly the entity type that getTag handles.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHisStatusTag.class);

  /**
   * Generate the Tag from a BOB
   */
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BControlPoint)
    {
      // The cursor stops at the first BHistoryExt property, so only that extension's status and
      // records are considered.
      SlotCursor<Property> c = ((BControlPoint)entity).getProperties();
      if (c.next(BHistoryExt.class))
      {
        BHistoryExt ext = (BHistoryExt)c.get();
        // This is the extension's own status, not the point's out status that curStatus uses.
        BStatus status = ext.getStatus();

        // A status that is not ok but has none of the three tested flags falls through to the
        // last-record check. That check can then report "ok" or "pending".
        if (!status.isOk())
        {
          if (status.isDisabled())
            return new Tag(getTagId(), DISABLED);
          else if (status.isFault())
            return new Tag(getTagId(), FAULT);
          else if (status.isDown())
            return new Tag(getTagId(), DOWN);
        }

        // A null reference and a record whose isNull is true are treated alike, both giving
        // "pending". The null test runs first, so isNull is never called on a missing record.
        if ((ext.getLastRecord() == null) || (ext.getLastRecord().isNull()))
          return new Tag(getTagId(), PENDING);
        else
          return new Tag(getTagId(), OK);
      }

      // The point has no history extension, so no history status can be reported.
      return null;

    }
    else
      return null;
  }

  @Override
  public BIDataValue getDefaultValue() {
    // The default is "unknown", a value getTag never returns.
    return UNKNOWN;
  }

  private static final BString OK = BString.make("ok");
  private static final BString FAULT = BString.make("fault");
  private static final BString DOWN = BString.make("down");
  private static final BString DISABLED = BString.make("disabled");
  // only used as the default value
  private static final BString UNKNOWN = BString.make("unknown");
  /**
   * "pending" is returned whenever the extension has no usable last record.
   */
  private static final BString PENDING = BString.make("pending");
  // not currently returned by getTag
  private static final BString SYNCING = BString.make("syncing");
}
