// Stand-in for the host framework: a view of a component drawn from a px file.
package javax.baja.agent;

import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BPxView extends BComponent
{
  public static final Property icon = newProperty(0, BIcon.std("views/view.png"), null);
  public static final Property requiredPermissions = newProperty(0, BPermissions.make(BPermissions.OPERATOR_READ), null);
  public static final Property media = newProperty(0, BTypeSpec.make("workbench:WbPxMedia"), null);
  public static final Property pxFile = newProperty(0, BOrd.NULL, null);

  public BIcon getIcon() { return (BIcon)get(icon); }
  public BPermissions getRequiredPermissions() { return (BPermissions)get(requiredPermissions); }
  public BTypeSpec getMedia() { return (BTypeSpec)get(media); }
  public BOrd getPxFile() { return (BOrd)get(pxFile); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPxView.class);
}
