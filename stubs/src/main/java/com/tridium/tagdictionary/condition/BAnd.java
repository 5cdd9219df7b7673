// Stand-in for the host framework: a tag rule condition met when all its child conditions are met.
package com.tridium.tagdictionary.condition;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tagdictionary.BTagRuleCondition;

public class BAnd extends BTagRuleCondition
{
  public boolean test(Entity entity)
  {
    for (BTagRuleCondition c : getChildren(BTagRuleCondition.class)) if (!c.test(entity)) return false;
    return true;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAnd.class);
}
