// Stand-in for the host framework: the definition of a tag in a tag dictionary; the tag's id is the
// dictionary's namespace and the name it has in its list.
package javax.baja.tagdictionary;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.Property;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;

import com.tridium.tagdictionary.condition.BAlways;

public abstract class BTagInfo extends javax.baja.sys.BComponent
{
  public static final Property validity = newProperty(0, new BAlways(), null);

  public BTagRuleCondition getValidity() { return (BTagRuleCondition)get("validity"); }
  public void setValidity(BTagRuleCondition v) { set("validity", v); }

  public Id getTagId() { return Id.newId(BTagDictionary.namespaceOf(this), getName()); }

  public abstract BIDataValue getDefaultValue();

  /** The tag this definition gives the entity, or null when it gives none. */
  public Tag getTag(Entity entity) { return new Tag(getTagId(), getDefaultValue()); }
}
