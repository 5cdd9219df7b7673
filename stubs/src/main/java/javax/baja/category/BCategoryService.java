// Stand-in for the host framework: the station's categories, held as child components (category:Category with an index).
package javax.baja.category;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCategoryService extends BAbstractService
{
  /** The highest index of the categories held. */
  public int getMaxCategoryIndex()
  {
    int max = 0;
    for (BComponent c : getChildComponents()) if (c.get("index") != null) max = Math.max(max, c.getInt(c.getProperty("index")));
    return max;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCategoryService.class);

  public static final javax.baja.sys.Property ordMap = newProperty(0, BOrdToCategoryMap.NULL, null);
  public BOrdToCategoryMap getOrdMap() { return (BOrdToCategoryMap)get(ordMap); }
  public void setOrdMap(BOrdToCategoryMap v) { set(ordMap, v, null); }
  /** Applies the categories again after a change. */
  public void update() { changed(ordMap, null); }
}
