// Stand-in for the host framework: the definition of a relation in a tag dictionary; a smart one
// overrides getRelation to imply the relation on an entity.
package javax.baja.tagdictionary;

import java.util.Collection;
import java.util.Optional;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;

public class BRelationInfo extends javax.baja.sys.BComponent
{
  public Id getRelationId() { return Id.newId(BTagDictionary.namespaceOf(this), getName()); }

  public Optional<Relation> getRelation(Entity entity) { return Optional.empty(); }

  public void addRelations(Entity entity, Collection<Relation> relations) { getRelation(entity).ifPresent(relations::add); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelationInfo.class);
}
