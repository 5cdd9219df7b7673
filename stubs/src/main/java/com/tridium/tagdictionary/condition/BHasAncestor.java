// Stand-in for the host framework: a tag rule condition met when an ancestor of the entity matches
// a filter (as BBooleanFilter reads it).
package com.tridium.tagdictionary.condition;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tagdictionary.BTagRuleCondition;

public class BHasAncestor extends BTagRuleCondition
{
  public static final Property filter = newProperty(0, "", null);

  public BHasAncestor() {}
  public BHasAncestor(String f) { setString(filter, f); }

  public boolean test(Entity entity)
  {
    if (!(entity instanceof BComponent)) return false;
    for (BComponent p = ((BComponent)entity).getParentComponent(); p != null; p = p.getParentComponent())
      if (BBooleanFilter.matches(p, getString(filter))) return true;
    return false;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHasAncestor.class);
}
