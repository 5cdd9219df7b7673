/*
 * Abstract base struct for read parameters whose two matching methods, isExisting and groupWith,
 * both decide the result by an equivalent() comparison, only with the receiver swapped.
 */
package com.tridium.naxisVideo.datatypes;

import javax.baja.nre.util.Array;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BReadParams is the base struct for read parameters; its string form lists
 * the non-hidden frozen properties.
 */
public abstract class BReadParams extends BStruct {
  @Override
  public Type getType() {
    return TYPE;
  }

  /**
   * Type
   */
  public static final Type TYPE = Sys.loadType(BReadParams.class);

  @Override
  public String toString(Context context) {
    // Two passes are made: the first collects the non-hidden properties, so that the second knows
    // which entry is last and can leave the trailing comma off.
    Property[] frozenProps = getFrozenPropertiesArray();
    // PrettyPrint each non-hidden value
    StringBuffer buf = new StringBuffer();
    Array visibleProps = new Array(Property.class);
    for (int i = 0; i < frozenProps.length; i++) {
      if (!Flags.isHidden(this, frozenProps[i])) {
        visibleProps.add(frozenProps[i]);
      }
    }
    Property[] visiblePropsArray = (Property[]) visibleProps.trim();
    for (int i = 0; i < visiblePropsArray.length; i++) {
      buf.append(getDisplayName(visiblePropsArray[i], context)).append(' ');
      buf.append(get(visiblePropsArray[i]).toString(context));
      // For example, two visible properties A=1 and B=2 give "A 1,B 2". No visible properties give
      // an empty string.
      if (i+1<visiblePropsArray.length) {
        buf.append(',');
      }
    }
    return buf.toString();
  }

  public boolean isExisting(BReadParams other, Context c)
  {
    return equivalent(other);
  }

  public boolean groupWith(BReadParams anotherProxyReadParams)
  {
    BReadParams otherReadParams = anotherProxyReadParams;
    // The argument is the receiver here, so a null argument throws NullPointerException instead of
    // being compared.
    return otherReadParams.equivalent(this);
  }
}
