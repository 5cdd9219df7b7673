package com.tridium.haystack;

import javax.baja.data.BIDataValue;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;

/**
 * Helpers shared by the Haystack smart tags.
 */
final class HaystackUtil
{
  private HaystackUtil()
  {
  }

  /**
   * Make a tag whose value is the value of a status value in its Haystack kind: a number for a
   * numeric, a bool for a boolean, the tag of an enum, and a string for any other value.
   *
   * @param tagId id of the tag
   * @param value the status value, or null
   * @return the tag, or null when there is no value
   */
  static Tag makeTagForStatusValue(Id tagId, BStatusValue value)
  {
    if (value == null)
      return null;

    BIDataValue tagValue;
    if (value instanceof BStatusNumeric)
      tagValue = BDouble.make(((BStatusNumeric)value).getValue());
    else if (value instanceof BStatusBoolean)
      tagValue = BBoolean.make(((BStatusBoolean)value).getValue());
    else if (value instanceof BStatusEnum)
      tagValue = BString.make(((BStatusEnum)value).getValue().getTag());
    else
      tagValue = BString.make(String.valueOf(value.get("value")));
    return new Tag(tagId, tagValue);
  }
}
