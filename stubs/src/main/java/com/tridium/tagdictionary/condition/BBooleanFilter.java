// Stand-in for the host framework: a tag rule condition written as a filter on the entity's direct
// and group tags: ids joined by "and" and "or" ("and" binding first), each maybe after "not".
package com.tridium.tagdictionary.condition;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.tagdictionary.BTagRuleCondition;

public class BBooleanFilter extends BTagRuleCondition
{
  public static final Property filter = newProperty(0, "", null);

  public BBooleanFilter() {}
  public BBooleanFilter(String f) { setString(filter, f); }

  public boolean test(Entity entity) { return entity instanceof BComponent && matches((BComponent)entity, getString(filter)); }

  static boolean matches(BComponent c, String filter)
  {
    for (String any : filter.trim().split("\\s+or\\s+"))
    {
      boolean all = true;
      for (String term : any.trim().split("\\s+and\\s+"))
      {
        boolean not = term.startsWith("not ");
        Id id = Id.newId(not ? term.substring(4).trim() : term.trim());
        boolean has = false;
        for (Tag t : BTagDictionaryService.baseTags(c)) has |= t.getId().equals(id);
        all &= has != not;
      }
      if (all) return true;
    }
    return false;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanFilter.class);
}
