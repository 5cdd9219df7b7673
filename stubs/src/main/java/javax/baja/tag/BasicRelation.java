// Stand-in for the host framework: a relation made at run time (an implied one).
package javax.baja.tag;

public class BasicRelation implements Relation
{
  public BasicRelation(Id id, Entity endpoint, boolean inbound) { this.id = id; this.endpoint = endpoint; this.inbound = inbound; }

  public Id getId() { return id; }
  public Entity getEndpoint() { return endpoint; }
  public boolean isInbound() { return inbound; }

  private final Id id;
  private final Entity endpoint;
  private final boolean inbound;
}
