// Stand-in for the host framework: a tag dictionary, its namespace and its lists of tag, tag group and
// relation definitions and tag rules.
package javax.baja.tagdictionary;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;

public class BTagDictionary extends BComponent
{
  public static final Property namespace = newProperty(0, "", null);
  public static final Property frozen = newProperty(0, false, null);
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property faultCause = newProperty(0, "", null);
  public static final Property tagDefinitions = newProperty(0, new BTagInfoList(), null);
  public static final Property tagGroupDefinitions = newProperty(0, new BTagGroupInfoList(), null);
  public static final Property relationDefinitions = newProperty(0, new BRelationInfoList(), null);
  public static final Property tagRules = newProperty(0, new BTagRuleList(), null);

  // by name, as a subclass may override the namespace and frozen slots
  public String getNamespace() { return get("namespace").toString(); }
  public void setNamespace(String v) { set("namespace", BString.make(v)); }
  public boolean getFrozen() { return ((BBoolean)get("frozen")).getBoolean(); }
  public void setFrozen(boolean v) { set("frozen", BBoolean.make(v)); }
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v); }
  public BTagInfoList getTagDefinitions() { return (BTagInfoList)get(tagDefinitions); }
  public BTagGroupInfoList getTagGroupDefinitions() { return (BTagGroupInfoList)get(tagGroupDefinitions); }
  public BRelationInfoList getRelationDefinitions() { return (BRelationInfoList)get(relationDefinitions); }
  public BTagRuleList getTagRules() { return (BTagRuleList)get(tagRules); }

  /** The space this dictionary is in: the station when it is mounted there. */
  public BComponent getSpace() { return isMounted() ? Sys.getStation() : null; }

  public BValue getActionParameterDefault(Action action) { return action.getParameterDefault(); }

  /** The namespace of the dictionary that holds the component. */
  static String namespaceOf(BComplex c)
  {
    for (BComplex p = c.getParent(); p != null; p = p.getParent())
      if (p instanceof BTagDictionary) return ((BTagDictionary)p).getNamespace();
    return "";
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagDictionary.class);
}
