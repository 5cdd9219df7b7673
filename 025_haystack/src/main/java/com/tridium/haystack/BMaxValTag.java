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
 * The maxVal defines the max value of the point.  If the point has no
 * max facet, then the maxVal is defaulted to be +INF.
 */

@NiagaraType
public class BMaxValTag
  extends BNumericFacetTag
{
  @Override
  public Tag getTag(Entity entity)
  {
    if (entity instanceof BNumericPoint)
    {
      try
      {
        // A point without a max facet gets +INF. If reading the facet throws, for example when the
        // value is not a BNumber, the error is logged and +INF is used, so tagging does not fail.
        BNumber maxVal = (BNumber) ((BNumericPoint) entity).getFacets().get("max", BDouble.POSITIVE_INFINITY);
        return new Tag(getTagId(), maxVal);
      }
      catch (Exception e)
      {
        LOGGER.log(Level.WARNING, "BMaxValTag#getTag", e);
        return new Tag(getTagId(), BDouble.POSITIVE_INFINITY);
      }
    }

    return null;
  }

  @Override
  public BIDataValue getDefaultValue()
  {
    return BDouble.POSITIVE_INFINITY;
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMaxValTag.class);

  // static members
  private static final Logger LOGGER = Logger.getLogger("tag.haystack");
}
