// Stand-in for the host framework: brings a dictionary's list of definitions in line with a source
// list: entries of the source are added or replaced by name, others removed, the source's order kept.
package com.tridium.tagdictionary.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.tagdictionary.BRelationInfoList;
import javax.baja.tagdictionary.BTagInfoList;

public final class ImportUtil
{
  public static void updateTags(BTagInfoList source, BTagInfoList dest, Context cx) { update(source, dest, cx); }

  public static void updateRelations(BRelationInfoList source, BRelationInfoList dest, Context cx) { update(source, dest, cx); }

  private static void update(BComponent source, BComponent dest, Context cx)
  {
    for (Property p : dest.getDynamicPropertiesArray())
      if (source.getProperty(p.getName()) == null) dest.remove(p, cx);
    List<Property> order = new ArrayList<>();
    for (Property p : source.getDynamicPropertiesArray())
    {
      BValue v = source.get(p), old = dest.get(p.getName());
      if (old == null) dest.add(p.getName(), v.newCopy(true), cx);
      else if (!old.equivalent(v)) dest.set(dest.getProperty(p.getName()), v.newCopy(true), cx);
      order.add(dest.getProperty(p.getName()));
    }
    dest.reorder(order.toArray(new Property[0]));
  }

  private ImportUtil() {}
}
