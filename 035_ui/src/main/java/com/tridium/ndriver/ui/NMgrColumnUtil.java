package com.tridium.ndriver.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.baja.driver.point.BProxyExt;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * NMgrColumnUtil makes the columns a driver specifies: the properties its own types declare.
 */
public class NMgrColumnUtil
{
  /**
   * Append a column for each property the driver's type of the component declares (for a point,
   * of its proxy extension).
   */
  public static void getColumnsFor(BComponent comp, Array columns)
  {
    if (comp == null) return;
    BProxyExt[] exts = comp.getChildren(BProxyExt.class);
    if (exts.length > 0)
    {
      Property ext = comp.getProperty(exts[0].getName());
      for (Property p : driverProperties(exts[0])) columns.add(new MgrColumn.PropPath(new Property[] { ext, p }));
      return;
    }
    for (Property p : driverProperties(comp)) columns.add(new MgrColumn.Prop(p));
  }

  /** The static properties declared by the classes below the host framework's. */
  private static Property[] driverProperties(BComponent comp)
  {
    Array props = new Array(Property.class);
    for (Class<?> c = comp.getClass(); c != null && !c.getName().startsWith("javax.baja."); c = c.getSuperclass())
      for (Field f : c.getDeclaredFields())
        if (Modifier.isStatic(f.getModifiers()) && f.getType() == Property.class)
        {
          try { props.add(f.get(null)); } catch (IllegalAccessException e) { }
        }
    return (Property[])props.trim();
  }
}
