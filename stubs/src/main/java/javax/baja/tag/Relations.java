// Stand-in for the host framework: the relations of an entity.
package javax.baja.tag;

import java.util.Collection;

public interface Relations
{
  Collection<Relation> getAll();
}
