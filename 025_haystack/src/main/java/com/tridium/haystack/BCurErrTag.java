/*
 * Returns a string tag holding a control point's fault cause, read from the point's proxy
 * extension when that extension is a BProxyExt. A point whose extension is some other kind, or
 * whose cause is null or blank, still gets the tag with an empty string. So every control point
 * carries this tag, and only non-point entities get null.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.data.BIDataValue;
import javax.baja.driver.point.BProxyExt;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;

/**
 * BCurErrTag is used to generate the 'curErr' tag
 * by calling BTagInfo.getTag()
 *
 */
@NiagaraType
@NiagaraProperty(
  name = "validity",
  type = "BTagRuleCondition",
  defaultValue = "new BIsTypeCondition(BControlPoint.TYPE)"
)
public class BCurErrTag
  extends BTagInfo
{
  /**
   * The default condition accepts exactly the entity type that getTag handles.
   */
  public static final Property validity = newProperty(0, new BIsTypeCondition(BControlPoint.TYPE), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCurErrTag.class);

  /**
   * Generate the Tag from a BOB
   */
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BControlPoint)
    {
      final BControlPoint point = (BControlPoint) entity;
      // getFaultCause is only reached through BProxyExt here. Any other proxy extension type, or a
      // null one, skips to the empty-string result.
      final BAbstractProxyExt proxyExt = point.getProxyExt();
      if (proxyExt instanceof BProxyExt)
      {
        String faultCause = ((BProxyExt) proxyExt).getFaultCause();
        if (faultCause != null)
        {
          // Trimming makes a whitespace-only cause such as "  " count as no error. A real cause is
          // also stored without surrounding spaces.
          faultCause = faultCause.trim();
          if (!faultCause.isEmpty())
          {
            return new Tag(getTagId(), BString.make(faultCause));
          }
        }
      }

      // Returning a tag rather than null keeps curErr present on error-free points, with an empty
      // value.
      return new Tag(getTagId(), BString.DEFAULT); // empty string if no err
    }

    // Entities that are not control points get no tag.
    return null;
  }

  @Override
  public BIDataValue getDefaultValue() {
    // The empty string is the same value getTag gives a point that has no error.
    return BString.DEFAULT;
  }
}
