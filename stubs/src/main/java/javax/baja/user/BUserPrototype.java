// Stand-in for the host framework: a user whose settings new and single-sign-on users take.
package javax.baja.user;

import java.util.Map;

import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserPrototype extends BUser
{
  /**
   * Sets each given attribute on the user (adding it when the user has no such slot); with
   * executeTemplate, first copies this prototype's facets and takes its name and version.
   */
  public void updateUserFromPrototype(BUser user, Map<String, BValue> attributes, boolean executeTemplate)
  {
    if (executeTemplate)
    {
      user.set(facets, getFacets());
      user.setPrototypeName(getName());
      user.setPrototypeVersion(getVersion());
    }
    for (Map.Entry<String, BValue> e : attributes.entrySet())
    {
      Property p = user.getProperty(e.getKey());
      if (p != null) user.set(p, e.getValue());
      else user.add(e.getKey(), e.getValue());
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserPrototype.class);
}
