/*
 * Maps the active priority level of a writable control point to an integer tag. getTag accepts an
 * entity only when it is both a BIWritablePoint and a BControlPoint. It switches on the ordinal of
 * getActiveLevel() and picks one of the cached BInteger constants. Ordinals 1 to 16 map to the
 * same number. Ordinals 0 and 17, and any other ordinal, map to RELINQUISH_DEFAULT (17).
 * getDefaultValue also returns 17, so an untagged point and a point at relinquish default read the
 * same.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.control.BIWritablePoint;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BInteger;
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
public class BWriteLevelTag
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
  public static final Type TYPE = Sys.loadType(BWriteLevelTag.class);

  @Override
  public Tag getTag(Entity entity)
  {
    // Both checks are needed: the active level comes from BIWritablePoint, and the BControlPoint
    // check limits this tag to real control points.
    if (entity instanceof BIWritablePoint && entity instanceof BControlPoint)
    {
      BInteger level;
      // An ordinal of 5 gives LEVEL_5, which holds 5. An ordinal of 0, 17 or 42 gives 17.
      switch (((BIWritablePoint)entity).getActiveLevel().getOrdinal())
      {
        // Ordinal 0 is not passed through as 0; it is reported as relinquish default.
        case 0: level=RELINQUISH_DEFAULT;break;
        case 1: level=LEVEL_1;break;
        case 2: level=LEVEL_2;break;
        case 3: level=LEVEL_3;break;
        case 4: level=LEVEL_4;break;
        case 5: level=LEVEL_5;break;
        case 6: level=LEVEL_6;break;
        case 7: level=LEVEL_7;break;
        case 8: level=LEVEL_8;break;
        case 9: level=LEVEL_9;break;
        case 10: level=LEVEL_10;break;
        case 11: level=LEVEL_11;break;
        case 12: level=LEVEL_12;break;
        case 13: level=LEVEL_13;break;
        case 14: level=LEVEL_14;break;
        case 15: level=LEVEL_15;break;
        case 16: level=LEVEL_16;break;
        case 17: level=RELINQUISH_DEFAULT;break;
        // Catches any ordinal outside 0 to 17, so level is always assigned before the tag is
        // built.
        default:
        {
          level=RELINQUISH_DEFAULT;
          break;
        }
      }
      return new Tag(getTagId(), level);
    }
    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    return RELINQUISH_DEFAULT;
  }

  /**
   * Built once so that each call to getTag reuses the same BInteger instances instead of making
   * new ones.
   */
  private static final BInteger LEVEL_1 = BInteger.make(1);
  private static final BInteger LEVEL_2 = BInteger.make(2);
  private static final BInteger LEVEL_3 = BInteger.make(3);
  private static final BInteger LEVEL_4 = BInteger.make(4);
  private static final BInteger LEVEL_5 = BInteger.make(5);
  private static final BInteger LEVEL_6 = BInteger.make(6);
  private static final BInteger LEVEL_7 = BInteger.make(7);
  private static final BInteger LEVEL_8 = BInteger.make(8);
  private static final BInteger LEVEL_9 = BInteger.make(9);
  private static final BInteger LEVEL_10 = BInteger.make(10);
  private static final BInteger LEVEL_11 = BInteger.make(11);
  private static final BInteger LEVEL_12 = BInteger.make(12);
  private static final BInteger LEVEL_13 = BInteger.make(13);
  private static final BInteger LEVEL_14 = BInteger.make(14);
  private static final BInteger LEVEL_15 = BInteger.make(15);
  private static final BInteger LEVEL_16 = BInteger.make(16);
  /**
   * Holds 17, one above the highest numbered level 16, so it cannot be confused with a real level.
   */
  private static final BInteger RELINQUISH_DEFAULT = BInteger.make(17);
}
