/*
 * Builds a reference tag from a component's relations. getTag scans the relations of a component
 * entity and returns a tag holding the endpoint ORD of the first relation whose id equals this
 * tag's id. An entity that is not a BComponent, or a component with no matching relation, gets
 * null. The validity property defaults to a type condition on BControlPoint, while getTag itself
 * accepts any BComponent.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelation;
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
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BRefTag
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
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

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
  public static final Type TYPE = Sys.loadType(BRefTag.class);

  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BComponent)
    {
      BRelation[] relations = ((BComponent)entity).getComponentRelations();
      for(BRelation relation : relations)
      {
        // Only the first match counts. If several relations share the tag id, the later ones are
        // ignored.
        if (relation.getId().equals(getTagId()) == true)
        {
          // The relation's endpoint ORD, not the relation itself, becomes the tag value.
          return new Tag(getTagId(), relation.getEndpointOrd());
        }
      }
    }
    return null;
  }

  /**
   * Searches ancestors starting at comp's parent and returns the first whose type is parentType or
   * a subtype of it. Returns null when the root is passed without a match.
   */
  BComponent getParentOfType(BComponent comp, Type parentType)
  {
    BComplex parent = comp.getParent();
    while(parent != null && !parent.getType().is(parentType))
    {
      parent = parent.getParent();
    }
    if (parent != null)
    {
      return parent.asComponent();
    }
    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    // Empty ORD used as the value before any relation has been resolved.
    return BOrd.DEFAULT;
  }
}
