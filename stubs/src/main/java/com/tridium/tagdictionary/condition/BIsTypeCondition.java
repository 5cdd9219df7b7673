// Stand-in for the host framework: a tag rule condition met by the entities of a type.
package com.tridium.tagdictionary.condition;

import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tagdictionary.BTagRuleCondition;
import javax.baja.util.BTypeSpec;

public class BIsTypeCondition extends BTagRuleCondition
{
  public static final Property typeSpec = newProperty(0, BTypeSpec.NULL, null);

  public BIsTypeCondition() {}
  public BIsTypeCondition(Type type) { set(typeSpec, BTypeSpec.make(type)); }

  public boolean test(Entity entity)
  {
    BTypeSpec spec = (BTypeSpec)get(typeSpec);
    return !spec.isNull() && entity instanceof BObject && ((BObject)entity).getType().is(spec.getResolvedType());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsTypeCondition.class);
}
