package com.tridium.haystack;

import com.tridium.util.CompUtil;

import java.util.Collection;
import java.util.Optional;

import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelation;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.BasicRelation;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;
import javax.baja.tagdictionary.BRelationInfo;

/**
 * Supplies hs::equipRef relations from control points to the nearest ancestor tagged hs::equip.
 * This applies only when the point has no direct relation of its own.
 */
@NiagaraType
public class BEquipRelation
  extends BRelationInfo
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEquipRelation.class);

  /// BRelationInfo impl ///////////////////////////////////////////////
  
  /*
    If BControlPoint, resolve the equip hs::equipRef.
    If the point does not directly implement the relation and
    an ancestor is tagged hs::equip then return the relation to it.
  */
  public Optional<Relation> getRelation(Entity point)
  {
    // If the point already holds a direct relation with this relation id, this returns empty so
    // the direct one stands. An implied relation is produced only for points without it.
    if (    (point instanceof BControlPoint) 
        && !getDirectRelation((BControlPoint)point, getRelationId()).isPresent())
    {
      Optional<BComponent> equip = getImpliedEquip((BControlPoint)point);
      if(equip.isPresent())
        return Optional.of((Relation)new BasicRelation(ID_EQUIP_REF, equip.get(), false));
    }
    
    return Optional.empty();
  }

  /*
    Add the entity's own implied equip relation. If the entity is itself
    an equip, also add inbound relations from every descendant point
    whose implied equip is this entity.
  */
  public void addRelations(Entity entity, Collection<Relation> relations)
  {
    // if present, add the entity's own relation
    getRelation(entity).ifPresent(relations::add);

    // if this entity is an equip, add inbound relations from descendant points that resolve to it
    if(entity instanceof BComponent && entity.tags().contains(ID_EQUIP))
    {
      // Every descendant point is resolved again. Only a point whose nearest equip ancestor is
      // this same entity gets an inbound relation. Points under a nested equip therefore belong to
      // the inner equip.
      for(BControlPoint childPoint : CompUtil.getDescendants((BComponent)entity, BControlPoint.class))
      {
        Optional<Relation> outbound = getRelation(childPoint);
        // This is an identity comparison, not equals().
        if(outbound.isPresent() && outbound.get().getEndpoint() == entity)
          relations.add(new BasicRelation(getRelationId(), childPoint, true));
      }
    }
  }

  /////////////////////////////////////////////////////////////////////
  
  static Optional<BComponent> getEquip(BControlPoint point)
  {
    // A direct hs::equipRef relation takes precedence over the one implied by the tree. The cast
    // assumes its endpoint is a BComponent.
    Optional<BRelation> equipRelation = getDirectRelation(point, ID_EQUIP_REF);
    if(equipRelation.isPresent())
      return Optional.of((BComponent) equipRelation.get().getEndpoint());
    
    return getImpliedEquip(point);
  }

  private static Optional<BComponent> getImpliedEquip(BControlPoint point)
  {
    // Walk up the parent chain until an hs::equip node is found
    
    for(BComplex parent = point.getParent(); parent != null; parent = parent.getParent())
    {
      // The nearest tagged ancestor wins. The point itself is never checked.
      if (parent.asComponent().tags().get(ID_EQUIP).isPresent())
        return Optional.of(parent.asComponent());
    }
    
    return Optional.empty();
  }

  static Optional<BRelation> getDirectRelation(BComponent component, Id relId)
  {
    // The first relation with a matching id is returned, and later duplicates are ignored.
    for(BRelation relation : component.getComponentRelations())
    {
      if (relation.getId().equals(relId))
        return Optional.of(relation);
    }

    return Optional.empty();
  }

  private static final Id ID_EQUIP     = Id.newId("hs", "equip");
  private static final Id ID_EQUIP_REF = Id.newId("hs", "equipRef");
}
