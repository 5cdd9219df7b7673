// Stand-in for the host framework: a direct relation of a component (a dynamic property), by id to the
// endpoint its ord names.
package javax.baja.sys;

import javax.baja.naming.BOrd;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;

public class BRelation extends BStruct implements Relation
{
  public static final Property relationId = newProperty(0, "", null);
  public static final Property endpointOrd = newProperty(0, BOrd.NULL, null);

  public Id getId() { return Id.newId(getString(relationId)); }
  public BOrd getEndpointOrd() { return (BOrd)get(endpointOrd); }

  /** The endpoint, resolved from the station. */
  public Entity getEndpoint() { return (Entity)getEndpointOrd().get(Sys.getStation()); }
  public boolean isInbound() { return false; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelation.class);
}
