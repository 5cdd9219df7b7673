/*
 * Builds a comma-separated list of a discrete point's state names from its facets and returns it
 * as a string tag. Boolean points use their falseText and trueText facets, falling back to "false"
 * and "true". Other discrete points use the tags of the range facet, in ordinal order. When no
 * text results, or the entity is not a discrete point, no tag is returned.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import java.util.StringJoiner;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BDiscretePoint;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;

/**
 * BEnumTag describes a comma-delimited list of enumeration values
 */
@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BDiscretePoint.TYPE)"
)
public class BEnumTag
  extends BTagInfo
{
  /**
   * The default condition accepts discrete points, matching the instanceof test in getTag.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BDiscretePoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumTag.class);

  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BDiscretePoint)
    {
      final BDiscretePoint point = (BDiscretePoint) entity;
      final BFacets facets = point.getFacets();

      // format the value
      final StringJoiner enumJoiner = new StringJoiner(",");

      if (point instanceof BBooleanPoint)
      {
        // False is always listed first. For example, falseText "Off" and trueText "On" give
        // "Off,On", and a point with neither facet gives "false,true".
        enumJoiner.add(facets.gets("falseText", "false"));
        enumJoiner.add(facets.gets("trueText", "true"));
      }
      else
      {
        // A point with no range facet gets null here and adds nothing, leaving the joiner empty.
        final BEnumRange range = (BEnumRange)facets.get("range");
        if (range != null)
        {
          // Tags are appended in the order getOrdinals returns them. For example, ordinals 0, 1
          // and 2 tagged low, med and high give "low,med,high".
          for (int ordinal : range.getOrdinals()) {
            enumJoiner.add(range.getTag(ordinal));
          }
        }
      }

      // An empty StringJoiner with no prefix or suffix yields "". So a non-boolean point without a
      // range reaches the null return below.
      final String enumText = enumJoiner.toString();
      if (enumText != null && !enumText.isEmpty())
      {
        return new Tag(getTagId(), BString.make(enumText));
      }

      // No tag is produced when there are no state names to list.
      return null;
    }
    else
      return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    // The empty string declares that the tag's value is a string.
    return BString.DEFAULT;
  }
}
