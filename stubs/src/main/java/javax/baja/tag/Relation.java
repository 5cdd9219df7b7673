// Stand-in for the host framework: a relation of an entity to an endpoint entity.
package javax.baja.tag;

public interface Relation
{
  Id getId();
  Entity getEndpoint();
  boolean isInbound();
}
