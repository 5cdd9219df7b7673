// Stand-in for the host framework: a user's web profile: the profile type and its settings.
package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BWebProfileConfig extends BComponent
{
  public static final Property typeSpec = newProperty(0, BTypeSpec.NULL, null);

  public BTypeSpec getTypeSpec() { return (BTypeSpec)get(typeSpec); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebProfileConfig.class);
}
