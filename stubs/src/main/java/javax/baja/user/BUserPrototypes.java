// Stand-in for the host framework: the user service's prototypes (users whose settings new users take), by name.
package javax.baja.user;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

public class BUserPrototypes extends BComponent
{
  public static final Topic userEvent = newTopic(0, null);
  public static final Property defaultPrototype = newProperty(0, new BUserPrototype(), null);

  public BUser getDefaultPrototype() { return (BUser)get(defaultPrototype); }

  public String[] getPrototypeNames()
  {
    List<String> l = new ArrayList<>();
    for (Property p : getPropertiesArray()) if (get(p) instanceof BUser) l.add(p.getName());
    return l.toArray(new String[0]);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserPrototypes.class);

  /** The prototype that users signed in from elsewhere take when nothing names one. */
  public static final Property alternateDefaultPrototype = newProperty(0, "defaultPrototype", null);
  public String getAlternateDefaultPrototype() { return getString(alternateDefaultPrototype); }
}
