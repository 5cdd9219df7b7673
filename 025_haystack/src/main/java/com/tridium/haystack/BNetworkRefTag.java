/*
 * Produces a tag whose value points at the device network that holds a device. getTag accepts only
 * BDevice entities and uses getParentOfType to find the nearest BDeviceNetwork ancestor. The tag
 * value is that network's handle ORD, or BOrd.NULL when no such ancestor exists. The validity
 * property defaults to a type condition on BDevice, matching the instanceof check in getTag.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.data.BIDataValue;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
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
    defaultValue = "new BIsTypeCondition(BDevice.TYPE)"
)
public class BNetworkRefTag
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
  public static final Property validity = newProperty(0, new BIsTypeCondition(BDevice.TYPE), null);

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
  public static final Type TYPE = Sys.loadType(BNetworkRefTag.class);


  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BDevice)
    {
      // Starting from BOrd.NULL means a device outside any network still gets a tag rather than
      // null.
      BOrd rtnOrd = BOrd.NULL;
      BDevice point = (BDevice)entity;

      BComponent net = getParentOfType(point, BDeviceNetwork.TYPE);

      if (net != null)
      {
        // A handle ORD names the network component by its handle rather than by its slot path.
        rtnOrd = net.getHandleOrd();
      }

      return new Tag(getTagId(), rtnOrd);
    }
    // Entities that are not devices get null, so no tag is produced for them.
    return null;
  }

  /**
   * The search starts at comp's parent, so comp itself never matches. Type.is also accepts
   * subtypes of parentType. Returns null once the parent chain ends without a match.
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
    return BOrd.DEFAULT;
  }
}
