// Stand-in for the host framework: a tag rule, its condition and the tags and relations it implies.
package javax.baja.tagdictionary;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.tagdictionary.condition.BAlways;

/**
 * Keeps a rule's condition (a BAlways by default) and its lists of tag and relation definitions as
 * properties.
 */
public class BTagRule extends BComponent implements TagRule
{
  public static final Property condition = newProperty(0, new BAlways(), null);
  public static final Property tagList = newProperty(0, new BTagInfoList(), null);
  public static final Property relationList = newProperty(0, new BRelationInfoList(), null);

  public BTagRuleCondition getCondition() { return (BTagRuleCondition)get(condition); }
  public void setCondition(BTagRuleCondition v) { set(condition, v); }
  public BTagInfoList getTagList() { return (BTagInfoList)get(tagList); }
  public BRelationInfoList getRelationList() { return (BRelationInfoList)get(relationList); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagRule.class);
}
