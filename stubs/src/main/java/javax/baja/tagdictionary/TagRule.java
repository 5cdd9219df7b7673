// Stand-in for the host framework: a rule that implies its tags and relations on the entities
// that meet its condition.
package javax.baja.tagdictionary;

public interface TagRule
{
  BTagRuleCondition getCondition();
}
