package com.tridium.haystack;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.BNumericPoint;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BNumber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Tag;

/**
 * The minVal defines the minimum value of the point.  If the point has no
 * min facet, then the minVal is defaulted to be -INF.
 */

@NiagaraType
public class BMinValTag
  extends BNumericFacetTag
{
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BNumericPoint)
    {
      try
      {
        // A point without a min facet gets -INF. If reading the facet throws, for example when the
        // value is not a BNumber, the error is logged and -INF is used, so tagging does not fail.
        BNumber minVal = (BNumber) ((BNumericPoint) entity).getFacets().get("min", BDouble.NEGATIVE_INFINITY);
        return new Tag(getTagId(), minVal);
      }
      catch (Exception e)
      {
        LOGGER.log(Level.WARNING, "BMinValTag#getTag", e);
        return new Tag(getTagId(), BDouble.NEGATIVE_INFINITY);
      }
    }

    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    return BDouble.NEGATIVE_INFINITY;
  }

  // Types
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMinValTag.class);

  // static members
  private static final Logger LOGGER = Logger.getLogger("tag.haystack");
}
