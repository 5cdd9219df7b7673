package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BNumericPoint;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;

/**
 * Abstract, so only subclasses are placed in a dictionary. Each one inherits the validity default,
 * which limits the tag to numeric points.
 */
@NiagaraType
@NiagaraProperty(
    name = "validity",
    type = "BTagRuleCondition",
    defaultValue = "new BIsTypeCondition(BNumericPoint.TYPE)"
)
public abstract class BNumericFacetTag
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
  public static final Property validity = newProperty(0, new BIsTypeCondition(BNumericPoint.TYPE), null);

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
  /**
   * Loaded for this abstract class. A subclass that keeps this getType reports this type, not its
   * own.
   */
  public static final Type TYPE = Sys.loadType(BNumericFacetTag.class);
}
