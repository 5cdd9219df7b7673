/*
 * Returns a tag holding the handle ord of a control point's nearest ancestor device. getTag passes
 * the point and BDevice.TYPE to getParentOfType, which climbs the parent chain until it reaches a
 * component of that type or a subtype. A point with no such ancestor still gets the tag, valued
 * BOrd.NULL.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.driver.BDevice;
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

/**
 * BEquipRefTag is used to generate a tag holding the handle ord
 * of the point's parent device by calling BTagInfo.getTag()
 *
 */
@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BEquipRefTag
  extends BTagInfo
{
  /**
   * The default condition accepts exactly the entity type that getTag handles.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEquipRefTag.class);

  /**
   * Generate the Tag from a BOB
   */
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BControlPoint)
    {
      // Starting from BOrd.NULL means an unparented or device-less point still receives a tag
      // instead of null.
      BOrd rtnOrd = BOrd.NULL;

      BControlPoint point = (BControlPoint) entity;
      // The nearest device wins. If devices are nested, the one closest to the point is
      // referenced.
      BComponent device = getParentOfType(point, BDevice.TYPE);
      if (device != null) {
        rtnOrd = device.getHandleOrd();
      }

      return new Tag(getTagId(), rtnOrd);
    }
    else
      return null;
  }

  /**
   * Find the first parent of the specified type
   */
  BComponent getParentOfType(BComponent comp, Type parentType) {
    // The search starts at the parent, so comp itself is never returned, even when its own type
    // matches.
    BComplex parent = comp.getParent();

    // Type.is also accepts subtypes, so any subclass of the requested type stops the walk. Running
    // past the root leaves parent null.
    while ((parent != null) && (!parent.getType().is(parentType))) {
      parent = parent.getParent();
    }

    if (parent != null) {
      return parent.asComponent();
    }

    return null;
  }

  @Override
  public BIDataValue getDefaultValue() {
    // An ord default declares that this tag's value is an ord.
    return BOrd.DEFAULT;
  }
}
