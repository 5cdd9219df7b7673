package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.data.BIDataValue;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;

/**
 * The id tag maps the slot component to a reference to itself
 * i.e. <code>{id: @{component}}</code>.
 * <p>
 * Only mounted components receive an id tag; by default the tag is
 * valid for all components.
 */

@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BComponent.TYPE)"
)
public class BIdTag
  extends BTagInfo
{
  @Override
  public Tag getTag(Entity entity)
  {
    // The validity matches all components, but only mounted ones have a handle, so unmounted
    // components and non-components get no tag.
    if ((entity instanceof BComponent) && (((BComponent) entity).isMounted()))
    {
      // The value is the component's handle ord, which refers to the component itself.
      return new Tag(getTagId(), ((BComponent) entity).getHandleOrd());
    }

    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    // BOrd.NULL is the default because an id has no meaningful value without a mounted component.
    return BOrd.NULL;
  }

  // Properties
  @Override
  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  /**
   * Slot for the {@code validity} property.
   * @see #getValidity
   * @see #setValidity
   */
  @SuppressWarnings("unused")
  public static final Property validity = newProperty(0, new BIsTypeCondition(BComponent.TYPE), null);
  @Override
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIdTag.class);
}
