// Stand-in for the host framework: a tag rule condition that every entity meets.
package com.tridium.tagdictionary.condition;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tagdictionary.BTagRuleCondition;

public class BAlways extends BTagRuleCondition
{
  public boolean test(Entity entity) { return true; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlways.class);
}
