// Stand-in for the host framework: a group of tag definitions; an entity that holds the group's id as a
// direct tag, and meets its validity, gets the group's tags.
package javax.baja.tagdictionary;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.TagGroupInfo;

import com.tridium.tagdictionary.condition.BAlways;

public class BTagGroupInfo extends javax.baja.sys.BComponent implements TagGroupInfo
{
  public static final Property validity = newProperty(0, new BAlways(), null);
  public static final Property tagList = newProperty(0, new BTagInfoList(), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get(validity); }
  public void setValidity(BTagRuleCondition v) { set(validity, v); }
  public BTagInfoList getTagList() { return (BTagInfoList)get(tagList); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagGroupInfo.class);
}
