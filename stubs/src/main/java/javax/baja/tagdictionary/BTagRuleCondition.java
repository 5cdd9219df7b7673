// Stand-in for the host framework: a condition on an entity, tested by the tagging to decide which
// rules and tags apply; it may hold other conditions as children.
package javax.baja.tagdictionary;

import javax.baja.sys.BComponent;
import javax.baja.tag.Entity;

public abstract class BTagRuleCondition extends BComponent
{
  public abstract boolean test(Entity entity);
}
