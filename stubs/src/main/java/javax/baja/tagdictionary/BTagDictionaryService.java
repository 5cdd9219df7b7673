// Stand-in for the host framework: the service that holds the station's tag dictionaries, and the
// tagging that gives a component its tags and relations: its direct tags (dynamic properties named
// "ns:name", escaped), the tags of the groups it holds as direct tags and whose validity it meets, then
// the tags and relations of each dictionary rule whose condition it meets, as each definition
// computes them (a tag only where its validity holds).
package javax.baja.tagdictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelation;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;
import javax.baja.tag.Relations;
import javax.baja.tag.Tag;
import javax.baja.tag.Tags;

public class BTagDictionaryService extends BAbstractService
{
  public static Tags tagsOf(BComponent c)
  {
    return () -> {
      List<Tag> tags = baseTags(c);
      for (BTagDictionary d : dictionaries())
        for (BTagRule r : d.getTagRules().getChildren(BTagRule.class))
          if (r.getCondition().test(c)) addTags(c, r.getTagList(), tags);
      return tags;
    };
  }

  /** The direct tags and those of the groups, which the rule conditions test. */
  public static List<Tag> baseTags(BComponent c)
  {
    List<Tag> tags = directTags(c);
    if (!BUSY.get().add(c)) return tags; // a group's validity that tests the component itself
    try
    {
      for (BTagDictionary d : dictionaries())
        for (BTagGroupInfo g : d.getTagGroupDefinitions().getChildren(BTagGroupInfo.class))
          if (has(tags, Id.newId(d.getNamespace(), g.getName())) && g.getValidity().test(c)) addTags(c, g.getTagList(), tags);
    }
    finally { BUSY.get().remove(c); }
    return tags;
  }

  private static final ThreadLocal<java.util.Set<BComponent>> BUSY = ThreadLocal.withInitial(java.util.HashSet::new);

  public static Relations relationsOf(BComponent c)
  {
    return () -> {
      Collection<Relation> relations = new ArrayList<>(java.util.Arrays.asList(c.getComponentRelations()));
      for (BTagDictionary d : dictionaries())
        for (BTagRule r : d.getTagRules().getChildren(BTagRule.class))
          if (r.getCondition().test(c))
            for (BRelationInfo info : r.getRelationList().getChildren(BRelationInfo.class)) info.addRelations(c, relations);
      return relations;
    };
  }

  /** The tags held by the component itself. */
  public static List<Tag> directTags(BComponent c)
  {
    List<Tag> tags = new ArrayList<>();
    for (Property p : c.getDynamicPropertiesArray())
    {
      BValue v = c.get(p);
      String name = SlotPath.unescape(p.getName());
      if (name.indexOf(':') > 0 && v instanceof BIDataValue) tags.add(new Tag(Id.newId(name), (BIDataValue)v));
    }
    return tags;
  }

  private static void addTags(BComponent c, BTagInfoList list, List<Tag> tags)
  {
    for (BTagInfo info : list.getChildren(BTagInfo.class))
    {
      if (has(tags, info.getTagId()) || !info.getValidity().test(c)) continue;
      Tag tag = info.getTag(c);
      if (tag != null) tags.add(tag);
    }
  }

  private static boolean has(List<Tag> tags, Id id)
  {
    for (Tag t : tags) if (t.getId().equals(id)) return true;
    return false;
  }

  private static List<BTagDictionary> dictionaries()
  {
    List<BTagDictionary> l = new ArrayList<>();
    for (BComponent s : Sys.getServices(TYPE)) l.addAll(java.util.Arrays.asList(s.getChildren(BTagDictionary.class)));
    return l;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagDictionaryService.class);
}
