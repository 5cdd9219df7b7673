// Stand-in for the host framework: the tags of an entity.
package javax.baja.tag;

import java.util.Collection;
import java.util.Optional;

import javax.baja.data.BIDataValue;

public interface Tags
{
  Collection<Tag> getAll();

  default Optional<BIDataValue> get(Id id)
  {
    for (Tag t : getAll()) if (t.getId().equals(id)) return Optional.of(t.getValue());
    return Optional.empty();
  }

  default boolean contains(Id id) { return get(id).isPresent(); }
}
