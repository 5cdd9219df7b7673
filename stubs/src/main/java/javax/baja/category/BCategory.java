// Stand-in for the host framework: one category of the category service.
package javax.baja.category;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCategory extends BAbstractCategory
{
  public static final Property index = newProperty(0, 1, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCategory.class);

  public int getIndex() { return getInt(index); }
}
