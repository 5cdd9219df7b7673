/*
 * Produces a time zone tag from the zone of BAbsTime.now(); the entity passed to getTag is not
 * consulted. A zone id in continent/city form is cut down to its city part, and any other id is
 * kept as it is. The validity condition defaults to any BComponent.
 */
package com.tridium.haystack;

import com.tridium.tagdictionary.condition.BIsTypeCondition;

import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BTagInfo;
import javax.baja.tagdictionary.BTagRuleCondition;
import javax.baja.timezone.BTimeZone;

@NiagaraType
@NiagaraProperty(
    name = "validity",
    type = "BTagRuleCondition",
    defaultValue = "new BIsTypeCondition(BComponent.TYPE)"
)
public class BTzTag
  extends BTagInfo
{
  public static final Property validity = newProperty(0, new BIsTypeCondition(BComponent.TYPE), null);

  @Override
  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }

  @Override
  public void setValidity(BTagRuleCondition v) { set(validity, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTzTag.class);

  @Override
  public Tag getTag(Entity entity)
  {
    BTimeZone tz = BAbsTime.now().getTimeZone();
    String timeZone = tz.getId();
    // "America/New_York" splits into two parts and becomes "New_York". "UTC" gives one part, and
    // "America/Argentina/Buenos_Aires" gives three, so both are returned whole.
    String[] s = timeZone.split("/");
    if (s.length == 2)
    {
      timeZone = s[CITY_INDEX];
    }
    return new Tag(getTagId(), BString.make(timeZone));
  }
  
  @Override
  public BIDataValue getDefaultValue()
  {
    return BString.DEFAULT;
  }

  private static final int CONTINENT_AND_CITY = 2;  // Continent and city
  /**
   * With two segments the city sits at index 2 - 1 = 1.
   */
  private static final int CITY_INDEX = CONTINENT_AND_CITY - 1;
}
